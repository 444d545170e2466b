/*
 * Formats each log record as two text lines (time in milliseconds, thread ID, simple class and
 * method name, then level, unformatted message and each parameter), followed by any stack trace.
 */
package de.melvodex.agai.tools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class ArgsFormatter extends Formatter{
	
	@Override
	public String format(LogRecord record) {
		StringWriter sw = new StringWriter();
		// The writer's own buffer, so a stack trace printed through the writer below lands after
		// this text.
		StringBuffer sb = sw.getBuffer();
		
		String scn = record.getSourceClassName();
		// Keeps the part after the last dot, so "a.b.Foo" becomes "Foo"; a name without dots stays
		// whole.
		if (scn != null)
			scn = scn.substring(scn.lastIndexOf(".") + 1);
		sb.append(record.getMillis()).append(" ").append(record.getThreadID())
		  .append(" ").append(scn).append(" ")
		  .append(record.getSourceMethodName()).append("\n")
		  .append(record.getLevel()).append(" ").append(record.getMessage())
		  .append(" ");
		if (record.getParameters() != null)
			for (Object o : record.getParameters()) 
				sb.append(o).append(" ");
		sb.append("\n");
		
		Throwable thrown = record.getThrown();
		if (thrown != null) {
			PrintWriter pw = new PrintWriter(sw);
			thrown.printStackTrace(pw);
			pw.flush();
		}
		
		return sb.toString();
	}
}
