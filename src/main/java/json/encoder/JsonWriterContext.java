/*
 * Serializes an object graph to JSON over one android.util.JsonWriter, choosing for each value
 * between built-in handling, a registered object or value encoder, and a fallback. The same
 * instance is both context kinds the encoders receive: add with a name writes a field, and add
 * without a name writes a bare value. Nested objects share the parent's writer, and the parent
 * ends the open child's object lazily, before its own next write or on flush, so flush must be
 * called to complete the output.
 */
package json.encoder;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

/**
 * Writes one value as JSON: registered object encoders write JSON objects through the
 * ObjectEncoderContext side, value encoders write a single JSON value through the
 * ValueEncoderContext side; maps, collections, arrays, numbers and enums are written directly.
 */
final class JsonWriterContext implements ObjectEncoderContext, ValueEncoderContext
{
	private final JsonWriter jsonWriter;
	private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
	private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
	private final ObjectEncoder<Object> fallbackEncoder;
	/**
	 * When true, add(name, Object) with a null value writes neither the name nor a value; the
	 * primitive adds are unaffected.
	 */
	private final boolean ignoreNullValues;
	/** The object opened by nested(); it is closed before this context writes anything else. */
	private JsonWriterContext openChild;

	JsonWriterContext(Writer writer, Map<Class<?>, ObjectEncoder<?>> objectEncoders,
			Map<Class<?>, ValueEncoder<?>> valueEncoders, ObjectEncoder<Object> fallbackEncoder,
			boolean ignoreNullValues)
	{
		this(new JsonWriter(writer), objectEncoders, valueEncoders, fallbackEncoder, ignoreNullValues);
		// Lenient so that a plain value (a string, a number) may stand at the top level.
		jsonWriter.setLenient(true);
	}

	private JsonWriterContext(JsonWriter jsonWriter, Map<Class<?>, ObjectEncoder<?>> objectEncoders,
			Map<Class<?>, ValueEncoder<?>> valueEncoders, ObjectEncoder<Object> fallbackEncoder,
			boolean ignoreNullValues)
	{
		this.jsonWriter = jsonWriter;
		this.objectEncoders = objectEncoders;
		this.valueEncoders = valueEncoders;
		this.fallbackEncoder = fallbackEncoder;
		this.ignoreNullValues = ignoreNullValues;
	}

	/** Writes value; inline writes an encoded object's fields into the object already open. */
	@SuppressWarnings("unchecked")
	JsonWriterContext writeValue(Object value, boolean inline) throws IOException
	{
		// Any child opened by nested must be ended first, or this value would land inside the
		// child's object.
		closeChild();
		if (value == null)
		{
			jsonWriter.nullValue();
		}
		else if (value instanceof Number)
		{
			jsonWriter.value((Number) value);
		}
		else if (value instanceof byte[])
		{
			// Byte arrays are caught before the general array branch and written as one Base64
			// string, not as an array of numbers.
			jsonWriter.value(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
		}
		else if (value.getClass().isArray())
		{
			jsonWriter.beginArray();
			int length = java.lang.reflect.Array.getLength(value);
			for (int i = 0; i < length; i++)
			{
				writeValue(java.lang.reflect.Array.get(value, i), false);
			}
			jsonWriter.endArray();
		}
		else if (value instanceof Collection)
		{
			jsonWriter.beginArray();
			for (Object element : (Collection<?>) value)
			{
				writeValue(element, false);
			}
			jsonWriter.endArray();
		}
		else if (value instanceof Map)
		{
			jsonWriter.beginObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
			{
				if (!(entry.getKey() instanceof String))
				{
					throw new EncodingException("Only String keys are supported in maps, got " + entry.getKey());
				}
				// Entries go through add, so null map values are dropped when ignoreNullValues is
				// set.
				add((String) entry.getKey(), entry.getValue());
			}
			jsonWriter.endObject();
		}
		else if (objectEncoders.containsKey(value.getClass()))
		{
			// Lookup is by exact class, so a subclass of a registered type is not matched here and
			// falls through to the later branches.
			writeObject((ObjectEncoder<Object>) objectEncoders.get(value.getClass()), value, inline);
		}
		else if (valueEncoders.containsKey(value.getClass()))
		{
			((ValueEncoder<Object>) valueEncoders.get(value.getClass())).encode(value, this);
		}
		else if (value instanceof Enum)
		{
			// Enums with no registered encoder are written as their constant name; registered
			// encoders win because they are checked first.
			jsonWriter.value(((Enum<?>) value).name());
		}
		else
		{
			writeObject(fallbackEncoder, value, inline);
		}
		return this;
	}

	/**
	 * With inline false the encoder's fields go into a new object; with inline true they go into
	 * whatever object the caller already has open. The child is ended before endObject so a nested
	 * object's closing brace comes first.
	 */
	private void writeObject(ObjectEncoder<Object> encoder, Object value, boolean inline) throws IOException
	{
		if (!inline)
		{
			jsonWriter.beginObject();
		}
		encoder.encode(value, this);
		closeChild();
		if (!inline)
		{
			jsonWriter.endObject();
		}
	}

	private void closeChild() throws IOException
	{
		if (openChild != null)
		{
			// Ends innermost first: a child may itself hold an open grandchild, whose object must
			// end before the child's.
			openChild.closeChild();
			jsonWriter.endObject();
			openChild = null;
		}
	}

	void flush() throws IOException
	{
		// Ends any still-open nested objects before flushing; without this the output would lack
		// their closing braces.
		closeChild();
		jsonWriter.flush();
	}

	// ObjectEncoderContext: named fields of the object being written

	@Override
	public ObjectEncoderContext add(String name, Object value) throws IOException
	{
		closeChild();
		if (value == null && ignoreNullValues)
		{
			return this;
		}
		jsonWriter.name(name);
		return writeValue(value, false);
	}

	@Override
	public ObjectEncoderContext add(String name, double value) throws IOException
	{
		closeChild();
		jsonWriter.name(name).value(value);
		return this;
	}

	@Override
	public ObjectEncoderContext add(String name, int value) throws IOException
	{
		closeChild();
		jsonWriter.name(name).value(value);
		return this;
	}

	@Override
	public ObjectEncoderContext add(String name, long value) throws IOException
	{
		closeChild();
		jsonWriter.name(name).value(value);
		return this;
	}

	@Override
	public ObjectEncoderContext add(String name, boolean value) throws IOException
	{
		closeChild();
		jsonWriter.name(name).value(value);
		return this;
	}

	@Override
	public ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException
	{
		return add(field.getName(), value);
	}

	@Override
	public ObjectEncoderContext add(FieldDescriptor field, float value) throws IOException
	{
		// Floats are widened to double, so the JSON shows the double's digits: 0.1f is written as
		// 0.10000000149011612.
		return add(field.getName(), (double) value);
	}

	@Override
	public ObjectEncoderContext add(FieldDescriptor field, double value) throws IOException
	{
		return add(field.getName(), value);
	}

	@Override
	public ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException
	{
		return add(field.getName(), value);
	}

	@Override
	public ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException
	{
		return add(field.getName(), value);
	}

	@Override
	public ObjectEncoderContext add(FieldDescriptor field, boolean value) throws IOException
	{
		return add(field.getName(), value);
	}

	@Override
	public ObjectEncoderContext inline(Object value) throws IOException
	{
		// Merges the fields of value into the currently open object; only object encoders and the
		// fallback honour this, and other kinds write a plain value.
		return writeValue(value, true);
	}

	@Override
	public ObjectEncoderContext nested(String name) throws IOException
	{
		closeChild();
		jsonWriter.name(name).beginObject();
		// The child shares this writer and these settings; it is recorded so that the next write
		// here, or flush, ends its object.
		openChild = new JsonWriterContext(jsonWriter, objectEncoders, valueEncoders, fallbackEncoder, ignoreNullValues);
		return openChild;
	}

	@Override
	public ObjectEncoderContext nested(FieldDescriptor field) throws IOException
	{
		return nested(field.getName());
	}

	// ValueEncoderContext: the single value a value encoder writes

	@Override
	public ValueEncoderContext add(String value) throws IOException
	{
		// The value-side adds skip closeChild because writeValue has already ended any child
		// before calling the value encoder.
		jsonWriter.value(value);
		return this;
	}

	@Override
	public ValueEncoderContext add(float value) throws IOException
	{
		jsonWriter.value(value);
		return this;
	}

	@Override
	public ValueEncoderContext add(double value) throws IOException
	{
		jsonWriter.value(value);
		return this;
	}

	@Override
	public ValueEncoderContext add(int value) throws IOException
	{
		jsonWriter.value(value);
		return this;
	}

	@Override
	public ValueEncoderContext add(long value) throws IOException
	{
		jsonWriter.value(value);
		return this;
	}

	@Override
	public ValueEncoderContext add(boolean value) throws IOException
	{
		jsonWriter.value(value);
		return this;
	}

	@Override
	public ValueEncoderContext add(byte[] value) throws IOException
	{
		jsonWriter.value(value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP));
		return this;
	}
}
