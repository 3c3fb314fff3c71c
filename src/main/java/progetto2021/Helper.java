package progetto2021;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

/**
 * Runs a small line-numbered program read from a file and checks its result string against an
 * expected one.
 */
public class Helper {

	// a true return value means success
	public static boolean checkSemantica(final String inputFile, final int in0, final int in1,
			final int timeout, final String outToTest) {

		// correct output case
		final String correctOutput = semantica(inputFile, in0, in1, timeout);

		// Exact string match: the expected form is "OK: " followed by x2, or one of the ERROR
		// messages below, so any extra space or newline counts as a failure.
		if(correctOutput.contentEquals(outToTest)) {
			System.out.println("Il test sul file " + inputFile + " ha avuto successo!");
			return true;
		}

		// wrong output case
		System.out.println("Test fallito sul file " + inputFile);
		System.out.println("L'output corretto è:\n" + correctOutput);
		System.out.println("Mentre il tuo output è:\n" + outToTest);

		return false;
	}

	/*
	 * Takes a string and returns its value as int if it represents a natural value.
	 * If the string is not made only by decimal number characters or is in a
	 * scientific representation this method will return a negative value!
	 */
	private static int parseNat(final String in) {

		// Integer.parseInt also accepts a leading sign, so "+5" gives 5 and "-0" gives 0, while
		// "-5" is rejected below. Values past the int range throw and give -1.
		int value = 0;
		try {
			value = Integer.parseInt(in);
		} catch (NumberFormatException nfe) {
			return -1;
		}
		if(value < 0)
			return -1;
		return value;
	}

	/*
	 * Takes a string and returns its value as int if it represents a natural value.
	 * If the string is not made only by decimal number characters or is in a
	 * scientific representation this method will return a negative value! The input
	 * string should be in the form xA where x represents a variable and A the index
	 * number
	 * 
	 * Warning: A can be any Natural number, wether 0 or not.
	 */
	private static int parseVar(String in) {

		// "x" alone leaves an empty string, which fails parsing and yields -1; "x07" is variable
		// 7.
		if(in.length() > 0 && in.charAt(0) == 'x') {
			in = in.substring(1);
			return parseNat(in);
		}
		return -1;
	}

	/*
	 * To use in let statements.
	 */
	private static boolean isOperatorInvalid(final String in) {
		// Exact single-token match, so operators must be separated from operands by spaces.
		if(!in.equals("+") && !in.equals("-") && !in.equals("*") && !in.equals("/"))
			return true;
		return false;
	}

	/*
	 * To use in if-goto and while-exit statements.
	 */
	private static boolean isComparatorInvalid(final String in) {

		if(!in.equals("<") && !in.equals("<=") && !in.equals("!=") && !in.equals("==") && !in.equals(">=") && !in.equals(">"))
			return true;
		return false;
	}

	/*
	 * Questo metodo riceve come input il file da interpretare, i parametri 
	 * da usare nel programma (e quindi inizializzare il "contenuto" di x0 e x1)
	 * e un "timeout" che indica quando fermare l'esecuzione del programma in
	 * caso di loop infinito.
	 * Restituisce una stringa che contiene l'output generato da quell'interprete
	 * su quel file e con quel set di parametri. L'output ha sempre lo stesso
	 * formato (come specificato dalle specifiche del progetto).
	 */
	private static String semantica(final String inputFile, final int in0, final int in1, final int timeout) {

		File file = new File(inputFile);
		Scanner scanner;
		try {
			scanner = new Scanner(file);
		} catch (IOException e) {
			System.out.println("ERRORE IO: file not found.");
			System.out.println(e);
			return "Errore IO: file not found. Controlla il file di input!";
		}
		// Header: number of variables, number of code lines, stack size. nextLine then consumes
		// the rest of that line, so code loading starts on the following line.
		int maxVbles, maxCode, maxStack;
		try {
			maxVbles = scanner.nextInt();
			maxCode = scanner.nextInt();
			maxStack = scanner.nextInt();
			System.out.println(scanner.nextLine());
		} catch (RuntimeException e) {
			// A malformed header still throws, but the file is released first.
			scanner.close();
			throw e;
		}

		// Memoria (max numero variabili) del programma da analizzare.
		// Assumo numerazione variabili da 0 a (max-1)
		int[] vbles = new int[maxVbles];
		// Array di bool per vedere se una certa variabile è inizializzata o no.
		boolean[] isInit = new boolean[maxVbles];
		// Memoria (max numero righe di codice) del programma da analizzare.
		// Assumo numerazione righe da 0 a (max-1)
		String[] code = new String[maxCode];
		// Stack del programma da analizzare.
		Stack st = new Stack(maxStack);

		// Inizializziamo le variabili x0 e x1 con i valori
		// passati per parametro.
		vbles[0] = in0;
		// x0 and x1 are written unconditionally and end reads x2, so maxVbles must be at least 3.
		vbles[1] = in1;
		// Segnamo come inizializzate x0 e x1.
		isInit[0] = true;
		isInit[1] = true;
		// Segnamo le altre variabili come non inizializzate.
		for(int i = 2; i < maxVbles; i++)
			isInit[i] = false;

		// Vettore delle stringhe che rappresentano il codice.
		// try to load program in memory
		for(int i = 0; i < maxCode && scanner.hasNextLine(); i++)
			code[i] = scanner.nextLine();
		scanner.close();

		// Variabile di terminazione
		boolean finished = false;

		// Program counter: mi dice che linea del programma
		// dell'input file stiamo eseguendo.
		int pc = 0;

		// mi servirà per memorizzare la stringa di output
		String output = "Se stampo questo, qualcosa non quadra";

		// contatore per tenere tempo esecuzione del programma
		int counter = 0;

		// Interprete!
		while(finished == false) {

			// Termine tempo esecuzione.
			if(counter >= timeout) {
				// Checked before each instruction. counter counts executed instructions, including
				// one that stops with an error, so a timeout of 0 stops before the first
				// instruction runs.
				output = "ERROR: execution timeout";
				finished = true;
				continue;
			}

			// Controllo sforamento righe di codice.
			if(pc >= maxCode || code[pc] == null) {
				// Reached when execution runs or jumps past the last line read without meeting an
				// end instruction; the file may hold fewer lines than the header says.
				output = "ERROR: max code line exceeded";
				finished = true;
				continue;
			}

			// La linea corrente è suddivisa in istruzione e campi,
			// dunque la divido ad ogni spazio presente nella stringa di questa linea.
			// è un vettore di stringhe.
			String[] currentLine = code[pc].split(" ");

			// Interpretiamo ogni linea a seconda dell'istruzione.
			// CASO REM (RIGA DI COMMENTO).
			if(currentLine[0].contentEquals("rem")) {

				// continuiamo ad interpretare la prossima linea
				pc++;
			}

			// CASO LET CON COSTANTE
			else if(currentLine[0].contentEquals("let") && currentLine.length == 4) {

				// ricavo l'indice della variable di destinazione
				int dest = parseVar(currentLine[1]);

				// ricavo il valore intero dalla stringa costante
				boolean isConstantValueInvalid = false;

				// Trattiamo il caso in cui il valore diverso da intero
				int value = 0;
				try {
					// The constant may be negative; only variable indices must be natural.
					value = Integer.parseInt(currentLine[3]);
				} catch (NumberFormatException nfe) {
					isConstantValueInvalid = true;
				}
				// Trattiamo infine i casi di errori di sintassi.
				if(dest == -1 || isConstantValueInvalid == true || !currentLine[2].equals("=")) {
					// Syntax is checked before the variable range, so a bad constant is reported
					// as a syntax error even when the variable does not exist.
					output = "ERROR: syntax error in line " + pc;
					finished = true;
					// output already holds pc, so this increment has no visible effect once the
					// loop stops.
					pc++;
					continue;
				}

				// Controllo esistenza della variabile.
				if(dest >= maxVbles) {
					output = "ERROR: access to non existing variable in line " + pc;
					finished = true;
					pc++;
					continue;
				}

				// SE ARRIVO QUI CON IL FLOW DI ESECUZIONE ALLORA...
				// salviamo nella variabile di destinazione il valore
				vbles[dest] = value;
				// e segnamo come inizializzata.
				isInit[dest] = true;

				pc++;

			}

			// CASO LET CON OPERAZIONE ARITMETICA
			else if(currentLine[0].contentEquals("let") && currentLine.length == 6) {

				// ricavo l'indice della variabile origine e destinazione
				int dest = parseVar(currentLine[1]);
				// Both operands must be variables; "let x2 = x0 + 1" fails parseVar and becomes a
				// syntax error.
				int arg1 = parseVar(currentLine[3]);
				int arg2 = parseVar(currentLine[5]);

				// Trattiamo subito i casi di errore di sintassi.
				if(dest == -1 || arg1 == -1 || arg2 == -1 || !currentLine[2].equals("=")
						|| isOperatorInvalid(currentLine[4])) {
					output = "ERROR: syntax error in line " + pc;
					finished = true;
					pc++;
					continue;
				}

				// controllo esistenza delle variabili.
				if(dest >= maxVbles || arg1 >= maxVbles || arg2 >= maxVbles) {
					output = "ERROR: access to non existing variable in line " + pc;
					finished = true;
					pc++;
					continue;
				}

				// Controllo se le variabili siano inizializzate.
				if(isInit[arg1] == false || isInit[arg2] == false) {
					output = "ERROR: uninitialized variable read in line " + pc;
					finished = true;
					pc++;
					continue;
				}

				// Ora effettuo l'operazione...

				if(currentLine[4].equals("+")) {
					// Java int arithmetic wraps on overflow: 2147483647 + 1 gives -2147483648.
					vbles[dest] = vbles[arg1] + vbles[arg2];
					isInit[dest] = true;
				}

				else if(currentLine[4].equals("-")) {
					vbles[dest] = vbles[arg1] - vbles[arg2];
					isInit[dest] = true;
				}

				else if(currentLine[4].equals("*")) {
					vbles[dest] = vbles[arg1] * vbles[arg2];
					isInit[dest] = true;
				}

				else if(currentLine[4].equals("/")) {
					// Division truncates toward zero, so -7 / 2 gives -3.
					if(vbles[arg2] == 0) {
						output = "ERROR: division by 0 in line " + pc;
						finished = true;
						pc++;
						continue;
					}
					vbles[dest] = vbles[arg1] / vbles[arg2];
					isInit[dest] = true;
				}

				// in caso non sia nemmeno una espressione aritmetica valida...
				else {
					output = "ERROR: (unhandled) syntax error in line " + pc;
					finished = true;
					pc++;
					continue;
				}

				pc++;
			}

			// CASO IF-GOTO
			else if(currentLine[0].contentEquals("if") && currentLine.length == 6) {

				// ricavo l'indice delle variabili della condizione
				int guard1 = parseVar(currentLine[1]);
				int guard2 = parseVar(currentLine[3]);

				// ricavo l'indirizzo a cui saltare
				boolean isGotoValueInvalid = false;

				// Trattiamo il caso in cui il valore diverso da intero
				int gotoValue = 0;
				// se ho un indirizzo relativo positivo lo gestisco.
				if(currentLine[5].charAt(0) == '+') {
					// Offsets are relative to the if line itself. At pc 5, "+3" jumps to 8 and
					// "-2" jumps to 3. An unsigned number is an absolute line.
					currentLine[5] = currentLine[5].substring(1);
					if(parseNat(currentLine[5]) == -1) {
						isGotoValueInvalid = true;
					} else {
						gotoValue = pc + parseNat(currentLine[5]);
					}
				}
				// altrimenti se è negativo.
				else if(currentLine[5].charAt(0) == '-') {
					currentLine[5] = currentLine[5].substring(1);
					if(parseNat(currentLine[5]) == -1) {
						isGotoValueInvalid = true;
					} else {
						gotoValue = pc - parseNat(currentLine[5]);
					}
				}
				// altrimenti se è un numero naturale.
				else {
					if(parseNat(currentLine[5]) == -1) {
						isGotoValueInvalid = true;
					} else {
						gotoValue = parseNat(currentLine[5]);
					}
				}

				// Trattiamo subito i casi di errore di sintassi.
				if(guard1 == -1 || guard2 == -1 || isGotoValueInvalid == true || !currentLine[4].equals("goto")
						|| isComparatorInvalid(currentLine[2])) {
					// Errors in if and while leave pc unchanged, which matches the reported line.
					output = "ERROR: syntax error in line " + pc;
					finished = true;
					continue;
				}

				// controllo esistenza delle variabili.
				if(guard1 >= maxVbles || guard2 >= maxVbles) {
					output = "ERROR: access to non existing variable in line " + pc;
					finished = true;
					continue;
				}

				// Controllo se le variabili siano inizializzate.
				if(isInit[guard1] == false || isInit[guard2] == false) {
					output = "ERROR: uninitialized variable read in line " + pc;
					finished = true;
					continue;
				}

				// Controllo se la destinazione del goto sia entro i
				// limiti del codice.
				if(gotoValue < 0 || gotoValue >= maxCode) {
					// Bounded by maxCode, not by the number of lines actually read from the file.
					output = "ERROR: invalid goto destination in line " + pc;
					finished = true;
					continue;
				}

				// Controllo la condizione del comparatore.
				if(currentLine[2].equals("<")) {
					// A false condition falls through to the next line.
					if(vbles[guard1] < vbles[guard2])
						pc = gotoValue;
					else
						pc++;
				}

				else if(currentLine[2].equals("<=")) {
					if(vbles[guard1] <= vbles[guard2])
						pc = gotoValue;
					else
						pc++;
				}

				else if(currentLine[2].equals("==")) {
					if(vbles[guard1] == vbles[guard2])
						pc = gotoValue;
					else
						pc++;
				}

				else if(currentLine[2].equals("!=")) {
					if(vbles[guard1] != vbles[guard2])
						pc = gotoValue;
					else
						pc++;
				}

				else if(currentLine[2].equals(">=")) {
					if(vbles[guard1] >= vbles[guard2])
						pc = gotoValue;
					else
						pc++;
				}

				else if(currentLine[2].equals(">")) {
					if(vbles[guard1] > vbles[guard2])
						pc = gotoValue;
					else
						pc++;
				}

				else if(currentLine[2].equals("!=")) {
					if(vbles[guard1] != vbles[guard2])
						pc = gotoValue;
					else
						pc++;
				}

				else {
					output = "ERROR: (unhandled) syntax error in line " + pc;
					finished = true;
					continue;
				}
			}

			// CASO WHILE-EXIT
			else if(currentLine[0].contentEquals("while") && currentLine.length == 6) {

				// ricavo l'indice delle variabili della condizione
				int guard1 = parseVar(currentLine[1]);
				int guard2 = parseVar(currentLine[3]);

				// ricavo l'indirizzo a cui saltare
				boolean isExitValueInvalid = false;

				// Trattiamo il caso in cui il valore diverso da intero
				int exitValue = 0;
				// se ho un indirizzo relativo positivo lo gestisco.
				if(currentLine[5].charAt(0) == '+') {
					// Same rule as if-goto: offsets count from the while line, and an unsigned
					// number is an absolute line.
					currentLine[5] = currentLine[5].substring(1);
					if(parseNat(currentLine[5]) == -1) {
						isExitValueInvalid = true;
					} else {
						exitValue = pc + parseNat(currentLine[5]);
					}
				}
				// altrimenti se è negativo.
				else if(currentLine[5].charAt(0) == '-') {
					currentLine[5] = currentLine[5].substring(1);
					if(parseNat(currentLine[5]) == -1) {
						isExitValueInvalid = true;
					} else {
						exitValue = pc - parseNat(currentLine[5]);
					}
				}
				// altrimenti se è un numero naturale.
				else {
					if(parseNat(currentLine[5]) == -1) {
						isExitValueInvalid = true;
					} else {
						exitValue = parseNat(currentLine[5]);
					}
				}

				// Trattiamo subito i casi di errore di sintassi.
				if(guard1 == -1 || guard2 == -1 || isExitValueInvalid == true || !currentLine[4].equals("exit")
						|| isComparatorInvalid(currentLine[2])) {
					output = "ERROR: syntax error in line " + pc;
					finished = true;
					continue;
				}

				// controllo esistenza delle variabili.
				if(guard1 >= maxVbles || guard2 >= maxVbles) {
					output = "ERROR: access to non existing variable in line " + pc;
					finished = true;
					continue;
				}

				// Controllo se le variabili siano inizializzate.
				if(isInit[guard1] == false || isInit[guard2] == false) {
					output = "ERROR: uninitialized variable read in line " + pc;
					finished = true;
					continue;
				}

				// Controllo se la destinazione dell'exit sia entro i
				// limiti del codice.
				if(exitValue < 0 || exitValue >= maxCode) {
					output = "ERROR: invalid exit destination in line " + pc;
					finished = true;
					continue;
				}

				// Controllo la condizione del comparatore: se è vera
				// salvo pc nello stack (per il next), altrimenti esco.
				if(currentLine[2].equals("<")) {
					// The while line's own pc is pushed so that next returns to it and the
					// condition is tested again. Each pass pushes once and next pops once, so the
					// nesting depth is bounded by maxStack.
					if(vbles[guard1] < vbles[guard2]) {
						st.push(pc);
						if(st.stackOverflow == true) {
							// pc stays on the while line, so the reported line is the one whose
							// push overflowed.
							output = "ERROR: stack overflow executing line " + pc;
							finished = true;
						} else
							pc++;
					}

					else
						pc = exitValue;
				}

				else if(currentLine[2].equals("<=")) {
					if(vbles[guard1] <= vbles[guard2]) {
						st.push(pc);
						if(st.stackOverflow == true) {
							output = "ERROR: stack overflow executing line " + pc;
							finished = true;
						} else
							pc++;
					}

					else
						pc = exitValue;
				}

				else if(currentLine[2].equals("==")) {
					if(vbles[guard1] == vbles[guard2]) {
						st.push(pc);
						if(st.stackOverflow == true) {
							output = "ERROR: stack overflow executing line " + pc;
							finished = true;
						} else
							pc++;
					}

					else
						pc = exitValue;
				}

				else if(currentLine[2].equals("=="))
					if(vbles[guard1] != vbles[guard2]) {
						st.push(pc);
						if(st.stackOverflow == true) {
							output = "ERROR: stack overflow executing line " + pc;
							finished = true;
						} else
							pc++;
					}

					else
						pc = exitValue;

				else if(currentLine[2].equals(">=")) {
					if(vbles[guard1] >= vbles[guard2]) {
						st.push(pc);
						if(st.stackOverflow == true) {
							output = "ERROR: stack overflow executing line " + pc;
							finished = true;
						} else
							pc++;
					}

					else
						pc = exitValue;
				}

				else if(currentLine[2].equals(">")) {
					if(vbles[guard1] > vbles[guard2]) {
						st.push(pc);
						if(st.stackOverflow == true) {
							output = "ERROR: stack overflow executing line " + pc;
							finished = true;
						} else
							pc++;
					}

					else
						pc = exitValue;
				}

				else if(currentLine[2].equals("!=")) {
					if(vbles[guard1] != vbles[guard2]) {
						st.push(pc);
						if(st.stackOverflow == true) {
							output = "ERROR: stack overflow executing line " + pc;
							finished = true;
						} else
							pc++;
					}

					else
						pc = exitValue;
				}

				else {
					output = "ERROR: (unhandled) syntax error in line " + pc;
					finished = true;
					continue;
				}
			}

			// CASO NEXT
			else if(currentLine[0].contentEquals("next") && currentLine.length == 1) {

				// la prossima linea di codice è rappresentata dal pop dello stack
				int getBack = st.pop();

				// pop returns -1 on an empty stack, so the flag decides here, not the returned
				// value.
				if(st.stackUnderflow == true) {
					output = "ERROR: stack underflow executing line " + pc;
					finished = true;
				} else
					pc = getBack;

			}

			// CASO END
			// suppongo che la linea di end abbia senso
			else if(currentLine[0].contentEquals("end") && currentLine.length == 1) {

				// se x2 tutt'ora è rimasto inizializzato vuol dire che
				// il programma è andato a buon fine e ritorno il valore
				// (con successo);
				if(isInit[2] == true)
					output = "OK: " + vbles[2];
				// ...altrimenti con errore.
				else
					output = "ERROR: uninitialized variable read in line " + pc;
				// end is the only way to finish with "OK"; every other stop stores an ERROR
				// message.
				finished = true;
				pc++;
			}

			// Se entro qui non abbiamo matchato nessuno dei casi nel codice
			// e dunque vi è un errore di sintassi generico..
			else {
				// Reached by an unknown keyword or by a known one with the wrong number of fields.
				// Splitting on single spaces means doubled spaces add empty fields.
				output = "ERROR: syntax error in line " + pc;
				finished = true;
			}

			// incremento timer
			counter++;
		}

		// Every path that sets finished also sets output, so the initial placeholder is never
		// returned.
		return output;
	}


}
