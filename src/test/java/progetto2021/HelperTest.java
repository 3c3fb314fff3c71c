/*
 * Tests the program checker end to end: each case writes a small program to a temporary file and
 * asserts whether the checker accepts a given output string for it. Inputs arrive in x0 = 3 and x1
 * = 4, accepted results match the value left in x2, and expected error messages count program
 * lines from 0. Cases cover arithmetic, absolute and relative jumps, loops on a one-slot stack,
 * syntax and runtime errors, length mismatches, a timeout and a missing file.
 */
package progetto2021;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelperTest {

	@TempDir
	Path dir;

	// writes a program with 5 variables and a stack of 1, then checks it with x0 = 3, x1 = 4
	private boolean check(final String out, final String... lines) throws IOException {
		Path file = Files.createTempFile(dir, "prog", ".txt");
		// The declared line count is lines.length, so header and body agree; errors() checks what
		// happens when they do not.
		Files.writeString(file, "5 " + lines.length + " 1\n" + String.join("\n", lines) + "\n");
		return Helper.checkSemantica(file.toString(), 3, 4, 100, out);
	}

	@Test
	void powerWithWhileLoop() throws IOException {
		// Computes x0 to the power x1, 3^4 = 81; exit 7 leaves the loop for end at index 7.
		String[] pow = { "let x2 = 1", "let x3 = 0", "let x4 = 1", "while x3 < x1 exit 7", "let x2 = x2 * x0",
				"let x3 = x3 + x4", "next", "end" };
		assertTrue(check("OK: 81", pow));
		assertFalse(check("OK: 80", pow));
	}

	@Test
	void let() throws IOException {
		assertTrue(check("OK: -5", "let x2 = -5", "end"));
		assertTrue(check("OK: 7", "let x2 = x0 + x1", "end"));
		assertTrue(check("OK: -1", "let x2 = x0 - x1", "end"));
		assertTrue(check("OK: 12", "let x2 = x0 * x1", "end"));
		assertTrue(check("OK: -3", "let x3 = -7", "let x4 = 2", "let x2 = x3 / x4", "end"));
		assertTrue(check("ERROR: division by 0 in line 1", "let x3 = 0", "let x2 = x0 / x3", "end"));
	}

	@Test
	void ifGoto() throws IOException {
		// for each comparator, whether it holds for 3 ? 4, 3 ? 3 and 4 ? 3
		String[][] table = { { "<", "100" }, { "<=", "110" }, { "==", "010" }, { "!=", "101" }, { ">=", "011" },
				{ ">", "001" } };
		String[][] pairs = { { "x0", "x1" }, { "x0", "x0" }, { "x1", "x0" } };
		for(String[] row : table)
			for(int i = 0; i < 3; i++) {
				// A '1' means the jump to end at index 3 is taken, skipping let x2 = 2; for
				// example, <= gives 110 because 3<=4 and 3<=3 hold but 4<=3 does not.
				String out = row[1].charAt(i) == '1' ? "OK: 1" : "OK: 2";
				assertTrue(check(out, "let x2 = 1", "if " + pairs[i][0] + " " + row[0] + " " + pairs[i][1] + " goto 3",
						"let x2 = 2", "end"));
			}
		// The +2 is relative: from index 1 it lands on end at index 3.
		assertTrue(check("OK: 1", "let x2 = 1", "if x0 < x1 goto +2", "let x2 = 2", "end"));
		// The -1 from index 3 returns to index 2, so x2 counts up until it reaches x0 = 3.
		assertTrue(check("OK: 3", "let x3 = 1", "let x2 = 0", "let x2 = x2 + x3", "if x2 < x0 goto -1", "end"));
	}

	@Test
	void whileNext() throws IOException {
		// The +3 from index 2 reaches end at index 5; the body runs four times while x2 < 4.
		assertTrue(check("OK: 4", "let x2 = 0", "let x3 = 1", "while x2 < x1 exit +3", "let x2 = x2 + x3", "next",
				"end"));
		// With a stack of one, the nested while at index 1 finds no free slot.
		assertTrue(check("ERROR: stack overflow executing line 1", "while x0 < x1 exit 3", "while x0 < x1 exit 3",
				"next", "end"));
		// The next at index 1 has no open while to return to.
		assertTrue(check("ERROR: stack underflow executing line 1", "rem", "next", "end"));
	}

	@Test
	void errors() throws IOException {
		assertTrue(check("ERROR: syntax error in line 1", "rem", "print x2", "end"));
		assertTrue(check("ERROR: syntax error in line 0", "let x2 = x0 +", "end"));
		assertTrue(check("ERROR: syntax error in line 0", "let x2 = x0 % x1", "end"));
		assertTrue(check("ERROR: access to non existing variable in line 0", "let x5 = 1", "end"));
		assertTrue(check("ERROR: uninitialized variable read in line 0", "let x2 = x3 + x0", "end"));
		// With x2 never set, end itself reports the uninitialized read.
		assertTrue(check("ERROR: uninitialized variable read in line 0", "end"));
		assertTrue(check("ERROR: invalid goto destination in line 0", "if x0 < x1 goto 2", "end"));
		assertTrue(check("ERROR: invalid exit destination in line 0", "while x0 < x1 exit 2", "end"));
		// Without end, execution runs past the single declared line; the next file declares three
		// lines but supplies one.
		assertTrue(check("ERROR: max code line exceeded", "let x2 = 1"));
		Path shortFile = Files.writeString(dir.resolve("short.txt"), "5 3 1\nlet x2 = 1\n");
		assertTrue(Helper.checkSemantica(shortFile.toString(), 3, 4, 100, "ERROR: max code line exceeded"));
		// Jumping to index 0 repeats forever, so the limit of 100 passed by check ends the run.
		assertTrue(check("ERROR: execution timeout", "if x0 < x1 goto 0", "end"));
		assertTrue(Helper.checkSemantica(dir.resolve("missing.txt").toString(), 3, 4, 100,
				"Errore IO: file not found. Controlla il file di input!"));
	}
}
