package org.dmfs.android.retentionmagic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.dmfs.android.retentionmagic.annotations.RetainKey;
import org.dmfs.android.retentionmagic.annotations.RetainNamespace;


/**
 * Fills the fields of an activity or a fragment that carry {@link RetainKey} from its parameters (the intent extras or
 * the fragment arguments), and keeps the fields that carry {@link RetainNamespace} across a saved instance state, or in
 * shared preferences when they are permanent.
 */
public final class RetentionMagic
{

	private RetentionMagic()
	{
	}


	/**
	 * Sets each {@link RetainKey} field of the target whose key the parameters contain.
	 */
	public static void init(Object target, Bundle parameters)
	{
		if (parameters == null)
		{
			return;
		}
		for (Field field : annotated(target, RetainKey.class))
		{
			RetainKey retain = field.getAnnotation(RetainKey.class);
			String key = retain.key().length() == 0 ? field.getName() : retain.key();
			if (parameters.containsKey(key))
			{
				set(target, field, parameters.get(key));
			}
		}
	}


	/**
	 * Restores the {@link RetainNamespace} fields of the target: the permanent ones from the shared preferences, the others
	 * from the given state, if any.
	 */
	public static void restore(Context context, Object target, Bundle state)
	{
		for (Field field : annotated(target, RetainNamespace.class))
		{
			RetainNamespace retain = field.getAnnotation(RetainNamespace.class);
			String key = key(target, field, retain);
			if (retain.permanent())
			{
				SharedPreferences prefs = context.getSharedPreferences(namespace(target, retain), 0);
				if (prefs.contains(key))
				{
					set(target, field, fromText(field.getType(), prefs.getAll().get(key)));
				}
			}
			else if (state != null && state.containsKey(key))
			{
				set(target, field, state.get(key));
			}
		}
	}


	/**
	 * Stores the {@link RetainNamespace} fields of the target: the permanent ones in the shared preferences, the others in
	 * the given state.
	 */
	public static void persist(Context context, Object target, Bundle state)
	{
		for (Field field : annotated(target, RetainNamespace.class))
		{
			RetainNamespace retain = field.getAnnotation(RetainNamespace.class);
			String key = key(target, field, retain);
			Object value = get(target, field);
			if (retain.permanent())
			{
				SharedPreferences.Editor editor = context.getSharedPreferences(namespace(target, retain), 0).edit();
				if (value instanceof Integer)
				{
					editor.putInt(key, (Integer) value);
				}
				else if (value instanceof Long)
				{
					editor.putLong(key, (Long) value);
				}
				else if (value instanceof Boolean)
				{
					editor.putBoolean(key, (Boolean) value);
				}
				else if (value instanceof Float)
				{
					editor.putFloat(key, (Float) value);
				}
				else if (value != null)
				{
					editor.putString(key, value.toString());
				}
				else
				{
					editor.remove(key);
				}
				editor.apply();
			}
			else if (value instanceof Parcelable)
			{
				state.putParcelable(key, (Parcelable) value);
			}
			else if (value instanceof Serializable)
			{
				state.putSerializable(key, (Serializable) value);
			}
			else
			{
				state.remove(key);
			}
		}
	}


	/**
	 * The fields of the target and its superclasses that carry the given annotation.
	 */
	private static List<Field> annotated(Object target, Class<? extends Annotation> annotation)
	{
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass())
		{
			for (Field field : c.getDeclaredFields())
			{
				if (field.isAnnotationPresent(annotation))
				{
					fields.add(field);
				}
			}
		}
		return fields;
	}


	/**
	 * The namespace "." stands for the target's class; a non-empty instanceNSField adds the value of that field.
	 */
	private static String namespace(Object target, RetainNamespace retain)
	{
		String namespace = ".".equals(retain.classNS()) ? target.getClass().getName() : retain.classNS();
		if (retain.instanceNSField().length() > 0)
		{
			try
			{
				namespace += "." + get(target, target.getClass().getDeclaredField(retain.instanceNSField()));
			}
			catch (NoSuchFieldException e)
			{
				throw new IllegalArgumentException("no field " + retain.instanceNSField() + " in " + target.getClass(), e);
			}
		}
		return namespace;
	}


	private static String key(Object target, Field field, RetainNamespace retain)
	{
		return namespace(target, retain) + ":" + (retain.key().length() == 0 ? field.getName() : retain.key());
	}


	private static Object get(Object target, Field field)
	{
		try
		{
			field.setAccessible(true);
			return field.get(target);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}


	/**
	 * Reads back the values that {@link #persist(Context, Object, Bundle)} stores as text.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object fromText(Class<?> type, Object value)
	{
		if (!(value instanceof String) || type == String.class)
		{
			return value;
		}
		String text = (String) value;
		if (type.isEnum())
		{
			return Enum.valueOf((Class<Enum>) type, text);
		}
		if (type == double.class || type == Double.class)
		{
			return Double.valueOf(text);
		}
		if (type == short.class || type == Short.class)
		{
			return Short.valueOf(text);
		}
		if (type == byte.class || type == Byte.class)
		{
			return Byte.valueOf(text);
		}
		if (type == char.class || type == Character.class)
		{
			return text.charAt(0);
		}
		return value;
	}


	private static void set(Object target, Field field, Object value)
	{
		if (value == null && field.getType().isPrimitive())
		{
			return;
		}
		try
		{
			field.setAccessible(true);
			field.set(target, value);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
