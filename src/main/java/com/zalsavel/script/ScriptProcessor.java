/*
 * Host callback for DoScript that stores the script state, one of the constants below, and
 * receives every command id the interpreter does not handle itself.
 */
package com.zalsavel.script;

public interface ScriptProcessor {
	public static final byte SCRIPT_NULL = 0;
	public static final byte SCRIPT_RUNNING = 1;
	public static final byte SCRIPT_PAUSE = 2;
	public static final byte SCRIPT_FINISHED = 3;
	
	public byte getScriptState( );
	
	public void setScriptState( byte state );
	
	public int call( String[] params, int id ) throws Exception;
}
