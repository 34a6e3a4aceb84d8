/*
 * Forwards log4j events to Android's Log API and picks the Log method from each event's level. The
 * tag comes from tagLayout and the message text from the main layout. When the event carries a
 * throwable, it is passed along with the message. The default layouts use the logger's category
 * name as the tag and the bare message plus a line separator as the text.
 */
package com.quavonex.panoramiclive.log;

import android.util.Log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

public class LogCatAppender extends AppenderSkeleton {
	
	/**
	 * Formats each event into the Android log tag, separately from the message layout.
	 */
	protected Layout               tagLayout;

	/**
	 * Neither layout may be null, because append calls format on both without checking.
	 */
	public LogCatAppender(Layout layout, Layout tagLayout) {
		
		this.tagLayout = tagLayout;
		this.setLayout(layout);
	}
	
	public LogCatAppender(Layout layout)
	{
		// "%c" turns the logger's category name into the tag.
		this(layout, new PatternLayout("%c"));
	}	
	
	public LogCatAppender()
	{
		// "%m%n" is the rendered message followed by the line separator.
		this(new PatternLayout("%m%n"));		
	}	

	public void close() {
		// Do Nothing
		
	}

	public boolean requiresLayout() {
		// Tells log4j that this appender formats its output through a layout.
		return true;
	}

	protected void append(LoggingEvent event) {

	    // DEBUG goes to d, INFO to i, WARN to w, ERROR to e, FATAL to wtf and TRACE to v. Any
	    // other level value matches no case, so that event is dropped without output.
	    switch(event.getLevel().toInt())
	    {	    	 	    	
	    	case Priority.DEBUG_INT:
	    	{
		    	if(event.getThrowableInformation() != null)
		    	{
		    		Log.d(this.getTagLayout().format(event), this.getLayout().format(event), event.getThrowableInformation().getThrowable());
		    	}
		    	else
		    	{
		    		Log.d(this.getTagLayout().format(event), this.getLayout().format(event));
		    	}	    		
	    		break;
	    	}
	    	case Priority.INFO_INT:
	    	{
		    	if(event.getThrowableInformation() != null)
		    	{
		    		Log.i(this.getTagLayout().format(event), this.getLayout().format(event), event.getThrowableInformation().getThrowable());
		    	}
		    	else
		    	{
		    		Log.i(this.getTagLayout().format(event), this.getLayout().format(event));
		    	}	    		
	    		break;
	    	}
	    	case Priority.WARN_INT:
	    	{
	    		if(event.getThrowableInformation() != null)
		    	{
		    		Log.w(this.getTagLayout().format(event), this.getLayout().format(event), event.getThrowableInformation().getThrowable());
		    	}
		    	else
		    	{
		    		Log.w(this.getTagLayout().format(event), this.getLayout().format(event));
		    	}	
	    		break;
	    	}
	    	case Priority.ERROR_INT:
	    	{
		    	if(event.getThrowableInformation() != null)
		    	{
		    		Log.e(this.getTagLayout().format(event), this.getLayout().format(event), event.getThrowableInformation().getThrowable());
		    	}
		    	else
		    	{
		    		Log.e(this.getTagLayout().format(event), this.getLayout().format(event));
		    	}		    		
	    		break;
	    	}
	    	case Priority.FATAL_INT:
	    	{
		    	if(event.getThrowableInformation() != null)
		    	{
		    		// Log.wtf may, depending on system configuration, add a report or end the
		    		// process, which the other levels do not.
		    		Log.wtf(this.getTagLayout().format(event), this.getLayout().format(event), event.getThrowableInformation().getThrowable());
		    	}
		    	else
		    	{
		    		Log.wtf(this.getTagLayout().format(event), this.getLayout().format(event));
		    	}		    		
	    		break;
	    	}
	    	// TRACE_INT is taken from Level because Priority defines no trace constant.
	    	case Level.TRACE_INT:
	    	{
	    		if(event.getThrowableInformation() != null)
		    	{
		    		Log.v(this.getTagLayout().format(event), this.getLayout().format(event), event.getThrowableInformation().getThrowable());
		    	}
		    	else
		    	{
		    		Log.v(this.getTagLayout().format(event), this.getLayout().format(event));
		    	}	    		
	    		break;
	    	}
		    	    		    	
	    }
	}

	public Layout getTagLayout() {
		return tagLayout;
	}

	/**
	 * Takes effect from the next appended event, since append reads the tag layout each time.
	 */
	public void setTagLayout(Layout tagLayout) {
		this.tagLayout = tagLayout;
	}

}
