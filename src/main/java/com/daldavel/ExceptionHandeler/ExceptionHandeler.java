/*
 * Shows a Throwable in a Swing window: a read-only text area lists the exception's class name,
 * message and stack frames, then the same for its direct cause, above one button. The static
 * getInstance overloads check arguments and build an unshown window, which go() then displays.
 * HandelException defers building and showing to the event dispatch thread through creator. The
 * critical flag changes the button label and heading and makes the button end the JVM with status
 * 1 after disposing the window.
 */
package com.daldavel.ExceptionHandeler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public final class ExceptionHandeler {

	private Throwable th;
	private JFrame frame;
	private JButton button;
	private JTextArea excep;
	private JLabel buttonLabel;
	/**
	 * Fixed at construction; read by setUp and later by the close listener when the button is
	 * pressed.
	 */
	private boolean critic = false;
	
	private ExceptionHandeler() {
	}
	
	private ExceptionHandeler(Throwable th) {
		this(th,false);
	}
	
	private ExceptionHandeler(Throwable th, boolean critical) {
		this();
		this.th = th;
		this.critic = critical;
		
		setUp();
		
	}

	private void setUp () {
		if(this.critic)
			buttonLabel = new JLabel("Exit");
		else
			buttonLabel = new JLabel("Close This");
		
		frame = new JFrame("Exception!");
		button = new JButton();
		excep = new JTextArea(20, 10);
		
		button.add(buttonLabel);
			frame.setSize(500, 300);
		excep.setEditable(false);
		
		if(this.critic)
			excep.append("Critical ");
		
		excep.append("Exception! \n");
		
		// Each line from getTheStackTrace becomes one newline-terminated line of the text area.
		for(Iterator<String> it = getTheStackTrace().iterator() ; it.hasNext() ;)
			excep.append(it.next()+"\n");
		// Appending leaves the caret at the end, so it is moved back to show the top of the trace
		// first.
		excep.setCaretPosition(0);

		button.addActionListener(new close(frame));
			
		// The strings are BorderLayout constraints for the frame's content pane.
		frame.add("Center", new JScrollPane(excep));
		frame.add("South", button);
	}
	
	/**
	 * A RuntimeException with message "x" caused by an IOException gives its class line, "Message:
	 * x" and frames, then "Caused by: " and the IOException's lines; a cause's own cause is not
	 * listed.
	 */
	public ArrayList<String> getTheStackTrace() {
		ArrayList<String> toReturn = new ArrayList<String>();
		
		toReturn.addAll(getStackTrace(this.th));
		if(th.getCause()!=null) {
			
			toReturn.add("Caused by: ");
			toReturn.addAll(getStackTrace(this.th.getCause()));
			
		}
			
		return toReturn;
	}
	
	public static ArrayList<String> getStackTrace(Throwable th) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(th.getClass().getName()+"!");
		
		// A null or empty message adds no Message line.
		if(th.getMessage()!=null && th.getMessage().length()>0)
			list.add("Message: "+th.getMessage());
		
		// Frames show only class and method names, without file or line number.
		for(StackTraceElement toAdd : th.getStackTrace())
			list.add("at "+toAdd.getClassName()+"."+toAdd.getMethodName()+"()");
		
		return list;
	}
	
	public void go() {
		this.frame.setVisible(true);
	}
	
	public static ExceptionHandeler getInstance() {
		// The new Throwable's trace starts inside this method, showing where it was called from.
		return getInstance(new Throwable());
	}
	
	public static ExceptionHandeler getInstance(Throwable th) {
		return getInstance(th,false);
	}
	
	/**
	 * Rejects null explicitly so the exception carries a message instead of failing on unboxing.
	 */
	public static ExceptionHandeler getInstance(Throwable th, Boolean critic) {
		if(critic==null)
			throw new NullPointerException("Boolean Argument is null");
		return getInstance(th, critic.booleanValue());
	}
	
	public static ExceptionHandeler getInstance(Throwable th, boolean critic) {
		if(th==null)
			throw new NullPointerException("Throwable Argument is null");
		// The window is built here but stays hidden until go() is called.
		return new ExceptionHandeler(th, critic);
	}
	
	public static void HandelException(Throwable th) {
		HandelException(th, false);
	}
	
	public static void HandelException(Throwable th, Boolean critic) {
		if(critic==null)
			throw new NullPointerException("Boolean Argument is null");
		HandelException(th, critic.booleanValue());
	}
	
	public static void HandelException(Throwable th, boolean critic) {
		if(th==null)
			throw new NullPointerException("Throwable Argument is null");
		// Each call is queued on the event dispatch thread, so the caller returns before the window
		// exists, and every call opens a separate window.
		SwingUtilities.invokeLater(new creator(th, critic));
	}
	
	/**
	 * Carries the arguments to the event dispatch thread, where run builds and shows the window.
	 */
	private static class creator implements Runnable {
		Throwable th;
		boolean critic;
		
		private creator() {
		}
		
		creator(Throwable th, boolean critic) {
			this();
			this.th = th;
			this.critic = critic;
		}
		
		public void run() {
			ExceptionHandeler.getInstance(th, critic).go();
		}
	}
	
	/**
	 * Non-static so it can read the enclosing instance's critic flag.
	 */
	class close implements ActionListener {
		Frame frame;
				
		private close() {
		}
		
		close(Frame f) {
			this();
			this.frame = f;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			frame.dispose();
			// a critical exception ends the program once the window is closed
			if(ExceptionHandeler.this.critic) {
				System.gc();
				System.runFinalization();
				System.gc();
				System.exit(1);
			}
		}
	}
}
