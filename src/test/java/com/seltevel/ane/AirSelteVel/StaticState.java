package com.seltevel.ane.AirSelteVel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric keeps one class loader for all test classes, so the package's static state outlives a test:
 * the first reset takes each class's static fields as they are after loading, later resets put them back.
 */
public final class StaticState
{
	/**
	 * Keyed by Field. The first value seen for a field is kept for the whole run and never
	 * replaced.
	 */
	private static final Map<Field, Object> initial = new HashMap<>();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void reset( Class<?>... classes ) throws Exception
	{
		for (Class<?> type : classes)
		{
			for (Field field : type.getDeclaredFields())
			{
				if (!Modifier.isStatic( field.getModifiers() ) || field.isSynthetic())
				{
					continue;
				}
				field.setAccessible( true );
				Object value = field.get( null );
				if (!initial.containsKey( field ))
				{
					// Collections and maps are copied, because tests change the live instance and
					// would otherwise change the saved start value too.
					initial.put( field, value instanceof Collection ? new ArrayList<>( (Collection) value )
							: value instanceof Map ? new HashMap<>( (Map) value ) : value );
				}
				Object start = initial.get( field );
				// Collections and maps are refilled in place, which also works when the field is
				// final. Other final fields are left as they are.
				if (value instanceof Collection)
				{
					((Collection) value).clear();
					((Collection) value).addAll( (Collection) start );
				}
				else if (value instanceof Map)
				{
					((Map) value).clear();
					((Map) value).putAll( (Map) start );
				}
				else if (!Modifier.isFinal( field.getModifiers() ))
				{
					field.set( null, start );
				}
			}
		}
	}
}
