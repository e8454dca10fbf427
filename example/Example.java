import com.daldavel.ExceptionHandeler.ExceptionHandeler;

/** Shows the library in use: pass "critical" to have Exit end the program. */
public class Example {

	public static void main(String[] args) {
		boolean critical = args.length > 0 && args[0].equals("critical");
		try {
			try {
				Integer.parseInt("not a number");
			} catch (NumberFormatException e) {
				throw new IllegalStateException("Could not read the setting", e);
			}
		} catch (IllegalStateException e) {
			ExceptionHandeler.HandelException(e, critical);
		}
	}
}
