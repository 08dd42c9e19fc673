package json.encoder;

import b7.e_2;
import b7.f_2;

import java.io.IOException;

/**
 * Кодек для записи строк
 */
final class StringEncoder implements e_2<String>
{
	// <editor-fold defaultstate="collapsed" desc="Singleton">
	private static final StringEncoder INSTANCE = new StringEncoder();

	/**
	 * Private so that getInstance() hands out the only instance.
	 */
	private StringEncoder()
	{
	}

	/**
	 * The same instance is shared by every JsonEncoderBuilder, so it must not keep per-call state.
	 */
	static e_2<String> getInstance()
	{
		return INSTANCE;
	}
    //</editor-fold>

    // <editor-fold defaultstate="expanded" desc="Public methods">

	@Override
	public void a(final String value, final f_2 context) throws IOException
	{
		context.d(value);
	}
    //</editor-fold>
}
