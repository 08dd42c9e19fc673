/*
 * Stateless singleton value encoder that hands a Boolean unchanged to the encoder context;
 * JsonEncoderBuilder registers it for Boolean.class.
 */
package json.encoder;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/**
 * Кодек для записи bool value
 * 
 */
final class BooleanEncoder implements ValueEncoder<Boolean>
{
	private static final BooleanEncoder INSTANCE = new BooleanEncoder();

	private BooleanEncoder()
	{
	}

	static ValueEncoder<Boolean> getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void encode(final Boolean value, final ValueEncoderContext context) throws IOException
	{
		context.add(value);
	}
}
