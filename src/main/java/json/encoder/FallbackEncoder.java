/*
 * Default object encoder for types with no registered encoder. Instead of writing anything it
 * throws an EncodingException naming the value's class, so an unsupported type fails the whole
 * encode.
 */
package json.encoder;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/**
 * Класс-заглушка по-умолчанию возвращающий исключение при попытке закодировать неизвестный тип
 * 
 */
final class FallbackEncoder implements ObjectEncoder<Object>
{
	private static final FallbackEncoder INSTANCE = new FallbackEncoder();

	private FallbackEncoder()
	{
	}

	static ObjectEncoder<Object> getInstance()
	{
		return INSTANCE;
	}

	// <editor-fold defaultstate="collapsed" desc="ObjectEncoder implementation">
	@Override
	public void encode(final Object value, final ObjectEncoderContext context)
	{
		// getCanonicalName returns null for anonymous and local classes, so the message then ends
		// in "null".
		throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
	}
	//</editor-fold>
}
