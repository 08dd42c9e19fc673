package qrcode;

/**
 * <p>The four error correction levels, each with its format bits.</p>
 *
 */
public enum ErrorCorrectionLevel 
{

  /**
   * Bit values do not follow declaration order, so use getBits(), never ordinal(), for the encoded
   * value.
   */
  L(0x01),
  M(0x00),
  Q(0x03),
  H(0x02);

  private final int bits;

  ErrorCorrectionLevel(int bits) 
  {
    this.bits = bits;
  }

  /**
   * @return the bits for this error correction level
   */
  public int getBits() 
  {
    return bits;
  }
}
