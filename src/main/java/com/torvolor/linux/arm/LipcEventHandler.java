/*
 * Callback that receives an event's service name, event name and argument list.
 */
package com.torvolor.linux.arm;

import java.util.List;

public interface LipcEventHandler
{
	void onLipcEvent( final String serviceName, final String eventName, List args )
	;
}
