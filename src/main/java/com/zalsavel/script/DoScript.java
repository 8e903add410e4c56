/*
 * Interprets line-based scripts in which each line such as x04(a=b+c) carries a hex command id
 * after the x. Ids 0-6 are handled here (if, else, endif, return, assign, echo, pause), and any
 * other id goes to the ScriptProcessor. Integer variables live in one static, case-insensitive
 * table shared by every instance. initScript clears that table and registers the names, and
 * assignments can only set names already registered. startScript loads a file and runScript steps
 * pointer through its lines until the end, a return or a pause; cycle or continueProcess later
 * resumes from the saved pointer.
 */
package com.zalsavel.script;

import com.zalsavel.common.GZIP;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XFont;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DoScript {
	/**
	 * A line starting with this letter carries a hex function id; any other line yields id -1,
	 * which falls to the default branch and is passed to the processor.
	 */
	private static final String FUNC_FLAG = "x";
	/**
	 * Searched in this order by processAssign, and the first operator present is used, so an
	 * expression holds one operator.
	 */
	private static final char[] NUM_OP = {'+', '-', '*', '/', '%'};
	private static final char[] COMP_OP = {'<', '>', '!', '='};
	/**
	 * Indexes into COMP_OP double as result codes; COMP_LE and COMP_GE are the two-character forms
	 * and have no entry in the array.
	 */
	private static final byte COMP_LES = 0;
	private static final byte COMP_GRE = 1;
	private static final byte COMP_NOT = 2;
	private static final byte COMP_EQU = 3;
	private static final byte COMP_LE = 4;
	private static final byte COMP_GE = 5;
	private static final String STR_NUMERIC = "0123456789";
	
	/**
	 * Ids 0-3 are control keywords; processCommand also handles 4 (assign), 5 (echo) and 6 (pause)
	 * inline.
	 */
	private static final int KEYWORD_IF = 0;
	private static final int KEYWORD_ELSE = 1;
	private static final int KEYWORD_ENDIF = 2;
	private static final int KEYWORD_RET = 3;
	
	private static final byte LOGIC_AND = 0;
	private static final byte LOGIC_OR = 1;
	
	/**
	 * Script lines in file order, one UTF string each; pointer indexes into it.
	 */
	private String[] srcCode;
	public ScriptProcessor scriptProcessor;
	
	/**
	 * Checked by runScript before each line, so a command that pauses or finishes stops the loop
	 * before the next line runs.
	 */
	private boolean bPause;
	private boolean bFinished;
	/**
	 * Ticks counted by cycle since the pause began, and the tick limit; a limit of 0 or less means
	 * only continueProcess resumes.
	 */
	private int pauseTime;
	private int pauseTotalTime;
	
	/**
	 * Index of the line being run; after a pause it already points past the pause command, because
	 * runScript increments it before checking bPause.
	 */
	int pointer;
	
	/**
	 * Shared by all instances; keys are lowercased names, values are Integer.
	 */
	private static Hashtable globalValueHT = new Hashtable(); 
	
	public DoScript(ScriptProcessor processor) {
		scriptProcessor = processor;
	}
	
	/**
	 * Reads an int count, then that many UTF names from /var.tbd, and registers each at 0; a
	 * duplicate name makes addVar throw, which is caught here and stops loading the rest.
	 */
	public static void initScript() {
		globalValueHT.clear();
		
		DataInputStream din = null;
		try {
			din = new DataInputStream( DoScript.class.getResourceAsStream("/var.tbd") );
			int num = din.readInt();
			for ( int i = 0; i<num; i++ ) {
				addVar(din.readUTF().toLowerCase(), 0 );
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if ( din != null ) {
					din.close();
					din = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Drops any previous code, resets pointer and flags, and runs synchronously until the script
	 * ends, returns or pauses.
	 */
	public void startScript(String file) {
		srcCode = null;
		
		load(file);
		
		pointer = 0;
		scriptProcessor.setScriptState(ScriptProcessor.SCRIPT_RUNNING);
		bPause = false;
		bFinished = false;
		
		runScript(0);
	}
	
	public void pause ( ) {
		pause(0);
	}
	
	/**
	 * For example pause(3) resumes on the fourth cycle call, when pauseTime reaches 4; pause(0)
	 * waits for an explicit continueProcess.
	 */
	public void pause(int time) {
		pauseTotalTime = time;
		pauseTime = 0;
		scriptProcessor.setScriptState(ScriptProcessor.SCRIPT_PAUSE);
		bPause = true;
	}
	
	public void continueProcess() {
		// Ignored unless the processor reports the paused state.
		if (scriptProcessor.getScriptState() != ScriptProcessor.SCRIPT_PAUSE ) {
			return;
		}
		
		bPause = false;
		scriptProcessor.setScriptState(ScriptProcessor.SCRIPT_RUNNING);
		runScript(pointer);
	}
	
	public void finish() {
		bFinished = true;
		scriptProcessor.setScriptState(ScriptProcessor.SCRIPT_FINISHED);
	}
	
	/**
	 * Meant to be called once per tick; does nothing unless paused with a positive limit.
	 */
	public void cycle() {
		if (bPause == false || pauseTotalTime <= 0 ) {
			return;
		}
		
		pauseTime++;
		if ( pauseTime > pauseTotalTime ) {
			continueProcess();
		}
	}
	
	/**
	 * Reads the whole resource, inflates it with GZIP and splits it into consecutive writeUTF
	 * strings until end of stream.
	 */
	private void load ( String path ) {
		InputStream in = this.getClass().getResourceAsStream( path );

		 byte[] data = null;
		try {
			data = Tool.getBytesFromInput(in);
			data = GZIP.inflate(data);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if ( data == null ) {
			return;
		}
		
		ByteArrayInputStream bin = new ByteArrayInputStream(data);
		DataInputStream din = new DataInputStream( bin );
		
		Vector vCode = new Vector();
		int count = 0;
        try {
            while (true) {
            	String str = din.readUTF();
            	vCode.addElement(str);
            	count++;
            }
        } catch (EOFException eof) {
            // expected exception if there're no more data
        } catch (IOException e) {
            e.printStackTrace();
        }
		
        try {
			din.close();
			bin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        srcCode = new String[count];
        for (int i = 0; i<count; i++) {
        	srcCode[i] = (String)vCode.elementAt(i);
        }
		
	}
	
	/**
	 * Returns early without calling finish on a pause or a finish; reaching the last line, or any
	 * exception thrown by a command, ends the script through finish.
	 */
	private void runScript(int index) {
		pointer = index;
		try {
			while ( pointer < srcCode.length ) {
				if ( bFinished || bPause ) {
					return;
				}
				processCommand( srcCode[pointer] );
				// IF and ELSE handling may move pointer to an ELSE or ENDIF line; this increment
				// then resumes on the line after it.
				pointer++;
			}
		} catch (Exception e) {
			Tool.reportException(e);
		}
		
		finish();
	}
	
	/**
	 * Names are lowercased, so lookups are case-insensitive; registering an existing name throws.
	 */
	public static void	addVar(String key, int value) throws Exception {
		key = key.toLowerCase();
		if ( globalValueHT.containsKey( key ) ) {
			throw new Exception ( "Var Exist.." + key );
		}
		
		globalValueHT.put(key, new Integer(value) );
	}
	
	/**
	 * Only updates names already registered; an unknown name throws instead of being created.
	 */
	public static void	setVar(String key, int value) throws Exception {
		key = key.toLowerCase();
		if ( globalValueHT.containsKey( key ) ) {
			globalValueHT.put(key, new Integer(value) );
		} else {
			throw new Exception ( "No Var.." + key );
		}
	}
	
	public static int 	getVar(String key) throws Exception {
		key = key.toLowerCase();

		Object value = globalValueHT.get( key );
		if ( value == null ) {
			throw new Exception ( "No Var.." + key );
		}
		return ((Integer)value).intValue();
	}
	
	public static boolean isHasVar(String key) {
		key = key.toLowerCase();
		if ( globalValueHT.containsKey( key ) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns keys and Integer values interleaved as key0, value0, key1, value1 in Hashtable
	 * enumeration order, or null when no variables exist.
	 */
	public static Object[] getAllValues() {
		if ( globalValueHT.size() == 0 ) {
			return null;
		}
		
		System.out.println( "globalValueHT.size() = " + globalValueHT.size() );
		Object[] result = new Object[ globalValueHT.size() * 2 ];
		int count = 0;
		
		Enumeration em = globalValueHT.keys();
		while ( em.hasMoreElements() ) {
			String key = (String) em.nextElement();
			result[count*2] = key;
			result[count*2+1] = globalValueHT.get( key );
			count++;
		}
		System.out.println( "count = " + count );
		return result;
	}
	
	// x00( x01, x02, "text string", 123, "KKK" )
	private int getFuncID(String cmdStr) {
		// Parses the hex digits between the flag and '(', so x0A(...) gives 10 and x03 gives 3;
		// non-hex text makes parseInt throw NumberFormatException.
		if ( cmdStr.startsWith( FUNC_FLAG ) ) {
			String func;
			int lpIndex = cmdStr.indexOf( '(' );
			if ( lpIndex >= 0 ) {
				func = cmdStr.substring( 1, lpIndex );
			} else {
				func = cmdStr.substring( 1 );
			}
			return Integer.parseInt( func, 16 );
		}
		return -1;
	}
	
	/**
	 * Splits the text between the first '(' and the last ')' on commas outside double quotes,
	 * dropping spaces outside quotes and keeping the quote marks; returns null when there is no
	 * '(' or nothing between the parentheses. For example (a , "b, c") yields a and "b, c" with
	 * its quotes.
	 */
	private String[] getParams ( String cmdStr) {
		int lpIndex = cmdStr.indexOf( '(' );
		int rpIndex = cmdStr.lastIndexOf( ')' );
		if ( lpIndex >= 0 && rpIndex > lpIndex + 1 ) {
			Vector paramV = new Vector();
			StringBuffer sb = new StringBuffer();
			boolean bInQuotes = false;
			char ch;
			for ( int i = lpIndex + 1; i < rpIndex; i++ ) {
				boolean bParaEnd = false;
				ch = cmdStr.charAt( i );
				if ( ch == '"' ) {
					bInQuotes = !bInQuotes;
					sb.append( ch );
				} else if ( ch == ' ' ) {
					if ( bInQuotes ) {
						sb.append( ch );
					}
				} else if ( ch == ',' ) {
					if ( bInQuotes ) {
						sb.append( ch );
					} else {
						bParaEnd = true;
					}
				} else {
					sb.append( ch );
				}
				
				// The character just before ')' always closes the last parameter.
				if ( i == rpIndex - 1 ) {
					bParaEnd = true;
				}
				
				if ( bParaEnd == true ) {
					paramV.addElement( sb.toString() );
					sb.setLength(0);
				}
			}
			
			String[] params = new String[paramV.size()];
			paramV.copyInto(params);
			return params;
		}
		
		return null;
	}
	
	/**
	 * Only a leading ASCII digit marks a literal, so -5 is looked up as a variable name.
	 */
	private int getValue(String str) throws Exception {
		if ( isNumeric(str.charAt(0)) ) {
			return Integer.parseInt( str );
		} else {
			return DoScript.getVar( str );
		}
	}

	/**
	 * Returns 0 in every case; errors propagate as exceptions to runScript.
	 */
	private int processCommand(String cmdStr) throws Exception {
		System.out.println( "【" + cmdStr + "】" );
		
		int funcID = getFuncID(cmdStr);
		String[] params = getParams(cmdStr);
		
		switch ( funcID ) {
		
		case KEYWORD_RET:
			finish();
			break;
			
		// "IF (n < 7) ..."
		case KEYWORD_IF:
			// When false, scan forward counting nested IF/ENDIF: an ELSE at depth 1, or the ENDIF
			// that brings the depth to 0, becomes pointer, so execution continues after it. In IF,
			// IF, ELSE, ENDIF, ELSE, ENDIF the inner ELSE is seen at depth 2 and skipped, and the
			// outer ELSE is chosen. With no match, pointer is unchanged and the next line runs.
			if ( false == processIF(params[0]) ) {
				int countIf = 1;
				for ( int i = pointer + 1; i<srcCode.length; i++ ) {
					int fid = getFuncID(srcCode[i]);
					if ( fid == KEYWORD_IF ) {
						countIf ++;
					} else if ( fid == KEYWORD_ENDIF ) {
						countIf --;
					}
					
					if ( fid == KEYWORD_ELSE && countIf == 1 ) {
						pointer = i;
						break;
					}
					if ( fid == KEYWORD_ENDIF && countIf == 0) {
						pointer = i;
						break;
					}
				}
			}
			break;
			
		// Reached only after the IF branch ran; skips to the matching ENDIF using the same nesting
		// count.
		case KEYWORD_ELSE: {
			int countIf = 1;
			for ( int i = pointer + 1; i<srcCode.length; i++ ) {
				int fid = getFuncID(srcCode[i]);
				if ( fid == KEYWORD_IF ) {
					countIf ++;
				} else if ( fid == KEYWORD_ENDIF ) {
					countIf --;
				}
				
				if ( fid == KEYWORD_ENDIF && countIf == 0 ) {
					pointer = i;
					break;
				}
			}
			}break;
			
		// ENDIF only marks where skipping stops.
		case KEYWORD_ENDIF:
			break;
			
		// "set a=b+c"
		case 0x04:
			// The whole assignment is the single parameter, with its spaces already removed by
			// getParams.
			processAssign(params[0]);
			break;
			
		case 0x05:
			// Quoted text is printed as is; getStrParam throws for anything else, and the fallback
			// prints the parameter's numeric or variable value instead.
			try {
				System.out.println( "    echo: " + getStrParam(params, 0) );
			} catch (Exception e) {
				System.out.println( "    echo: " + params[0] + " = " + getValue(params[0]) );
			}
			break;
			
		case 0x06:
			System.out.println( "00000000000000000000000000000" );
			// The tick count may be a variable name or a decimal literal.
			pause( getIntParam(params, 0) );
			break;
			
		default:
			// Any other id, including -1 for lines without the flag, goes to the processor with
			// the parsed parameters, which may be null.
			scriptProcessor.call(params, funcID);
			break;
		}
		
		return 0;
	}
	
	// "a=b+c"
	private void processAssign(String cmdStr) throws Exception {
		// Requires exactly two parts around '='; the target must already be registered.
		String[] strs = XFont.getStringArray(cmdStr, '=');
		if ( strs.length != 2 ) {
			throw new Exception ( "Error Assign Format.." );
		}
		for (int i = 0; i<strs.length; i++) {
			strs[i] = strs[i].trim();
		}
		if ( DoScript.isHasVar( strs[0] ) == false ) {
			throw new Exception ( "No Var.." + strs[0] );
		}
		
		// a + b
		int opPos = 0;
		char op = 0;
		// Takes the first operator found in NUM_OP order and splits at its first occurrence, so
		// a=b-c gives p1 b and p2 c.
		for ( int i = 0; i<NUM_OP.length; i++ ) {
			opPos = strs[1].indexOf( NUM_OP[i] );
			if ( opPos >= 0 ) {
				op = NUM_OP[i];
				break;
			}
		}
		
		int result = 0;
		if ( op > 0 ) {
			String p1 = strs[1].substring(0, opPos).trim() ;
			String p2 = strs[1].substring( opPos + 1 ).trim();
			
			int p1v = getValue(p1);			
			int p2v = getValue(p2);
			
			switch (op) {
			case '+':			result = p1v + p2v;		break;
			case '-':			result = p1v - p2v;		break;
			case '*':			result = p1v * p2v;		break;
			// A zero divisor throws ArithmeticException, which ends the script through the catch
			// in runScript.
			case '/':			result = p1v / p2v;		break;
			case '%':			result = p1v % p2v;		break;
			default:
				break;
			}
			setVar(strs[0], result);
		} else {
			result = getValue(strs[1]);			
			setVar(strs[0], result);
		}
		
	}
	
	// n < 7
	// n <= m
	// count >= 64
	// count <m
	// a !=b
	// a == b
	private boolean processBoolean( String express) throws Exception {
		// The first operator present in COMP_OP order decides. A following '=' widens '<' and '>'
		// to <= and >= and makes != and == two characters long. For n<=m: opPos 1, op COMP_LE,
		// opOffset 2, left n, right m. A single '=' also tests equality.
		byte op = 0;
		int opPos = 0;
		int opOffset = 1;
		for (int i = 0; i<COMP_OP.length; i++ ) {
			opPos = express.indexOf( COMP_OP[i] );
			if ( opPos >= 0 ) {
				if ( i == COMP_LES ) {
					if ( express.charAt(opPos+1) == COMP_OP[COMP_EQU] ) {
						op = COMP_LE;
						opOffset = 2;
						break;
					}
				} else if ( i == COMP_GRE ) {
					if ( express.charAt(opPos+1) == COMP_OP[COMP_EQU] ) {
						op = COMP_GE;
						opOffset = 2;
						break;
					}
				} else if ( i == COMP_NOT || i == COMP_EQU ) {
					if ( express.charAt(opPos+1) == COMP_OP[COMP_EQU] ) {
						opOffset = 2;
					}
				} 
				
				op = (byte) i;
				break;
			}
		}
		
		if ( opPos < 0 ) {
			throw new Exception ( "Error Express: " + express );
		}
		
		// Operands are not trimmed here; params from getParams have no spaces left.
		String leftName = express.substring(0, opPos);
		int leftValue = getValue(leftName);
		
		//  <= >= < > != ==
		String rightName = express.substring( opPos+opOffset );
		int rightValue = getValue(rightName);
		
		switch (op) {
		case COMP_LES:
			return leftValue < rightValue ;
		case COMP_GRE:
			return leftValue > rightValue ;
		case COMP_NOT:
			return leftValue != rightValue ;
		case COMP_EQU:
			return leftValue == rightValue ;
		case COMP_LE:
			return leftValue <= rightValue ;
		case COMP_GE:
			return leftValue >= rightValue ;
		}
		
		throw new Exception ( "Error Express: " + express );
	}
	
	/**
	 * Handles at most one logical operator: && is looked for first, then ||, and the text is split
	 * at its first occurrence. With short-circuit evaluation the second comparison, and any error
	 * it would raise, is skipped when the first decides the result.
	 */
	private boolean processIF(String express) throws Exception {
		byte logicOp = 0;
		int logicOpIndex = express.indexOf( "&&" );
		if ( logicOpIndex < 0 ) {
			logicOp = LOGIC_OR;
			logicOpIndex = express.indexOf( "||" );
		}
		
		// "n > 6 && n < 10"
		if ( logicOpIndex > 0 ) {
			String exp1 = express.substring( 0, logicOpIndex ).trim();
			String exp2 = express.substring( logicOpIndex + 2 ).trim();
			if ( logicOp == LOGIC_AND ) {
				return processBoolean( exp1 ) && processBoolean( exp2 );
			} else if ( logicOp == LOGIC_OR ) {
				return processBoolean( exp1 ) || processBoolean( exp2 );
			}
		}
		
		return processBoolean(express);
	}
	
	// 返回null
	public static String getStrParam(String[] params, int index) throws Exception {
		// Gives null for a missing array, an index past the end, or the literal null in any case;
		// only a double-quoted value is unwrapped, and anything else throws.
		if ( params == null ) {
			return null;
		}
		
		if ( index >= params.length ) {
			return null;
		}
		
		if ( params[index].toLowerCase().compareTo( "null" ) == 0 ) {
			return null;
		}
		
		if ( params[index].startsWith( "\"") && params[index].endsWith("\"") ) {
			return params[index].substring(1, params[index].length() - 1);
		}
		
		throw new Exception ( "Error String format: " + params[index] ); 
	}
	
	/**
	 * A number is true when nonzero, otherwise only true in any case counts; missing parameters
	 * are false. Variables are not consulted.
	 */
	public static boolean getBoolParam( String[] params, int index) {
		if ( params == null ) {
			return false;
		}
		
		if ( index >= params.length ) {
			return false;
		}
		
		try {
			int i = Integer.parseInt( params[index] );
			if ( i == 0 ) {
				return false;
			}
			return true;
		} catch (Exception e) {
		}
		
		if ( params[index].toLowerCase().compareTo( "true" ) == 0 ) {
			return true;
		}
		
		return false;
	}
	
	public static int getIntParam( String[] params, int index) {
		return getIntParam(params, index, 10);
	}
	
	/**
	 * A registered variable with the parameter's name wins over parsing, so with radix 16 ff
	 * returns that variable if one exists, else 255. Missing parameters give 0, and unparseable
	 * text throws NumberFormatException.
	 */
	public static int getIntParam( String[] params, int index, int radix) {
		if ( params == null ) {
			return 0;
		}
		
		if ( index >= params.length ) {
			return 0;
		}
		
		String str = params[index];
		try {
			return DoScript.getVar(str);
		} catch (Exception e ) {
		}
		
		return Integer.parseInt(str, radix);
	}
	
	/**
	 * Only the ASCII digits 0 to 9 count.
	 */
	private boolean isNumeric( char ch ) {
		if (STR_NUMERIC.indexOf(ch) >= 0 ) {
			return true;
		}
		return false;
	}
	

}
