/*
 * Fixed-capacity int stack that reports overflow and underflow by setting flags, not by throwing;
 * the flags are never cleared, so callers check them after each call.
 */
package progetto2021;

class Stack {

	public Stack(int length) {
		maxLength = length;
		stack = new int[length];
		sp = 0;
		stackOverflow = false;
		stackUnderflow = false;
	}

	public void push(int value) {
		if(sp >= maxLength)
			stackOverflow = true;
		else
			stack[sp++] = value;
	}

	public int pop() {
		if(sp <= 0) {
			stackUnderflow = true;
			// On underflow this returns -1, which a caller can tell apart from a pushed -1 only by
			// reading stackUnderflow.
			return -1;
		} else
			return stack[--sp];
	}

	int sp;
	int[] stack;
	final int maxLength;
	boolean stackOverflow;
	boolean stackUnderflow;
}
