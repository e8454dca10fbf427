/*
 * Tests ExceptionHandeler: the text lines it builds from a throwable's class, message and frames,
 * the direct cause added after a "Caused by: " line, refusal of null arguments, and the Swing
 * window it shows. Window tests find the frame by polling visible frames for the message text.
 * They then reach the text area, the button and its label by fixed component positions. The
 * critical test checks the window, then runs this class's main in a child JVM, because pressing
 * Exit ends the program; it expects exit status 1, while 2 means the child failed.
 */
package com.daldavel.ExceptionHandeler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ExceptionHandelerTest {

	private static <T extends Throwable> T oneFrame(T th, String className) {
		th.setStackTrace(new StackTraceElement[] { new StackTraceElement(className, "run", null, 1) });
		return th;
	}

	@Test
	public void getStackTraceListsClassMessageAndFrames() {
		assertEquals(Arrays.asList("java.lang.IllegalStateException!", "Message: broken", "at a.B.run()"),
				ExceptionHandeler.getStackTrace(oneFrame(new IllegalStateException("broken"), "a.B")));
		// An empty message gives no "Message: " line, so only the class line and the frame line
		// remain.
		assertEquals(Arrays.asList("java.lang.Exception!", "at a.B.run()"),
				ExceptionHandeler.getStackTrace(oneFrame(new Exception(""), "a.B")));
	}

	@Test
	public void getTheStackTraceAddsTheDirectCause() {
		Exception cause = oneFrame(new Exception("cause"), "c.D");
		Exception th = oneFrame(new RuntimeException("outer", cause), "a.B");
		// Expected lines are the outer trace, then "Caused by: ", then the cause's own trace; only
		// the direct cause is checked.
		List<String> expected = new ArrayList<String>(ExceptionHandeler.getStackTrace(th));
		expected.add("Caused by: ");
		expected.addAll(ExceptionHandeler.getStackTrace(cause));
		assertEquals(expected, ExceptionHandeler.getInstance(th).getTheStackTrace());

		// A throwable without a cause yields only its own lines.
		Exception alone = new Exception("alone");
		assertEquals(ExceptionHandeler.getStackTrace(alone), ExceptionHandeler.getInstance(alone).getTheStackTrace());
	}

	@Test
	public void handelExceptionOpensAWindowThatCloseHides() throws Exception {
		Exception th = new Exception("shown in a window");
		// Forty identical frames make a long text, so the checks below can confirm the area takes
		// its full preferred height inside the scroll pane and starts at the top.
		StackTraceElement[] deep = new StackTraceElement[40];
		Arrays.fill(deep, new StackTraceElement("a.B", "run", null, 1));
		th.setStackTrace(deep);
		ExceptionHandeler.HandelException(th);
		JFrame frame = waitForWindow("shown in a window");
		// The window text is a header "Exception! " followed by each trace line, each ending in a
		// newline.
		StringBuilder expected = new StringBuilder("Exception! \n");
		for (String line : ExceptionHandeler.getStackTrace(th))
			expected.append(line).append("\n");
		assertEquals("Exception!", frame.getTitle());
		assertEquals(expected.toString(), text(frame));
		JTextArea area = textArea(frame);
		assertFalse(area.isEditable());
		// every line lies inside the text area, which the scroll pane can bring into view
		assertEquals(area.getPreferredSize().height, area.getHeight());
		assertEquals(0, area.getVisibleRect().y);
		assertEquals("Close This", label(frame));
		// invokeAndWait runs the click on the event dispatch thread and waits, so the window is
		// hidden before the visibility check.
		SwingUtilities.invokeAndWait(button(frame)::doClick);
		assertFalse(frame.isVisible());
	}

	@Test
	public void criticalWindowExitsWithStatusOne() throws Exception {
		// dispose closes the critical window here without pressing Exit, which would end this JVM.
		ExceptionHandeler.getInstance(new Exception("critical in test"), true).go();
		JFrame frame = waitForWindow("critical in test");
		assertTrue(text(frame).startsWith("Critical Exception! \n"));
		assertEquals("Exit", label(frame));
		frame.dispose();

		// Starts the same java binary with this test's class path to run main below; inheritIO
		// sends the child's output to this console.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				ExceptionHandelerTest.class.getName()).inheritIO().start();
		try {
			// waitFor returns false if the child has not exited within 60 seconds; destroyForcibly
			// in finally stops a child still running.
			assertTrue("child did not exit", child.waitFor(60, TimeUnit.SECONDS));
			assertEquals(1, child.exitValue());
		} finally {
			child.destroyForcibly();
		}
	}

	/** The child JVM of criticalWindowExitsWithStatusOne: presses Exit; status 2 tells a failure apart. */
	public static void main(String[] args) {
		try {
			ExceptionHandeler.HandelException(new Exception("critical in child"), true);
			SwingUtilities.invokeAndWait(button(waitForWindow("critical in child"))::doClick);
		} catch (Throwable th) {
			th.printStackTrace();
			System.exit(2);
		}
	}

	@Test
	public void getInstanceReportsItsCaller() {
		// getInstance without arguments records the stack at its call site, so this test method's
		// frame must appear among the lines.
		assertTrue(ExceptionHandeler.getInstance().getTheStackTrace()
				.contains("at " + ExceptionHandelerTest.class.getName() + ".getInstanceReportsItsCaller()"));
	}

	@Test
	public void nullArgumentsAreRefused() {
		Exception th = new Exception();
		assertNullRefused("Throwable Argument is null", () -> ExceptionHandeler.getInstance(null));
		// The Boolean cast selects the overload that takes a Boolean, so null reaches its check.
		assertNullRefused("Boolean Argument is null", () -> ExceptionHandeler.getInstance(th, (Boolean) null));
		assertNullRefused("Throwable Argument is null", () -> ExceptionHandeler.HandelException(null));
		assertNullRefused("Boolean Argument is null", () -> ExceptionHandeler.HandelException(th, (Boolean) null));
	}

	private static void assertNullRefused(String message, org.junit.function.ThrowingRunnable call) {
		assertEquals(message, assertThrows(NullPointerException.class, call).getMessage());
	}

	private static JFrame waitForWindow(String message) throws InterruptedException {
		// Polls up to 100 times at 100 ms intervals, about ten seconds, because the window appears
		// asynchronously; fail throws, so the null return is never reached.
		for (int i = 0; i < 100; i++) {
			for (Frame f : Frame.getFrames())
				if (f instanceof JFrame && f.isVisible() && text((JFrame) f).contains(message))
					return (JFrame) f;
			Thread.sleep(100);
		}
		fail("no window shows " + message);
		return null;
	}

	private static JTextArea textArea(JFrame frame) {
		// Relies on the layout: component 0 is a scroll pane whose view is the text area, and
		// component 1 is the button.
		return (JTextArea) ((JScrollPane) frame.getContentPane().getComponent(0)).getViewport().getView();
	}

	private static String text(JFrame frame) {
		return textArea(frame).getText();
	}

	private static JButton button(JFrame frame) {
		return (JButton) frame.getContentPane().getComponent(1);
	}

	private static String label(JFrame frame) {
		// The button's first child component is a JLabel holding its caption.
		return ((JLabel) button(frame).getComponent(0)).getText();
	}
}
