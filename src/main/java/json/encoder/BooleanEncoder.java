package json.encoder;

import b7.e_2;
import b7.f_2;

import java.io.IOException;

/**
 * Кодек для записи bool value
 * 
 */
final class BooleanEncoder implements e_2<Boolean>
{
	/**
	 * One shared instance; the class has no fields besides it, so builders can share it.
	 */
	private static final BooleanEncoder INSTANCE = new BooleanEncoder();

	private BooleanEncoder()
	{
	}

	static e_2<Boolean> getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void a(final Boolean value, final f_2 context) throws IOException
	{
		context.e(value);
	}
}
