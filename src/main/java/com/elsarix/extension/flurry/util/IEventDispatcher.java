package com.elsarix.extension.flurry.util;

/**
 * Defines a method of dispatching status events from the library
 */
public interface IEventDispatcher
{

	/**
	 * Dispatches an event to the ANE
	 *
	 * @param code	- The event code
	 * @param level - The event level
	 */
	public void dispatchEvent( String code, String level );

}
