/*
 * Stateless singleton value encoder that passes a String unchanged to the context's add;
 * JsonEncoderBuilder registers it for String.class in its constructor.
 */
package json.encoder;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/**
 * Кодек для записи строк
 */
final class StringEncoder implements ValueEncoder<String>
{
	// <editor-fold defaultstate="collapsed" desc="Singleton">
	private static final StringEncoder INSTANCE = new StringEncoder();

	private StringEncoder()
	{
	}

	static ValueEncoder<String> getInstance()
	{
		return INSTANCE;
	}
    //</editor-fold>

    // <editor-fold defaultstate="expanded" desc="Public methods">

	@Override
	public void encode(final String value, final ValueEncoderContext context) throws IOException
	{
		context.add(value);
	}
    //</editor-fold>
}
