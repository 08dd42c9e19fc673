package json.encoder;

import b7.c_2;
import b7.d_2;

/**
 * Класс-заглушка по-умолчанию возвращающий исключение при попытке закодировать неизвестный тип
 * 
 */
final class FallbackEncoder implements c_2<Object>
{
	/**
	 * Private constructor and this one shared instance; the class holds no other fields, so one
	 * object can serve every builder.
	 */
	private static final FallbackEncoder INSTANCE = new FallbackEncoder();

	private FallbackEncoder()
	{
	}

	static c_2<Object> getInstance()
	{
		return INSTANCE;
	}

	// <editor-fold defaultstate="collapsed" desc="b7.c_2 implementation">
	@Override
	public void a(final Object value, final d_2 context)
	{
		// Always throws; value must be non-null, otherwise getClass() raises NullPointerException
		// before this message is built.
		throw new b7.b_2("Couldn't find encoder for type " + value.getClass().getCanonicalName());
	}
	//</editor-fold>
}
