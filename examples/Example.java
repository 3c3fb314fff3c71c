import progetto2021.Helper;

/**
 * Checks an output against a program file: arguments are the file, x0, x1, timeout and the output
 * to test.
 */
public class Example {

	public static void main(final String[] args) {
		System.out.println(Helper.checkSemantica(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]),
				Integer.parseInt(args[3]), args[4]));
	}
}
