/*
 * Integer fixed-point arithmetic where 4096 stands for 1.0: int conversion, a decimal-string
 * parser, multiply and divide that split or pre-shift operands to stay within 32 bits, and
 * table-based sine and cosine. Angles run from 0 to 25736 for a full turn. The static block
 * derives its constants through multiplyFixed, divideFixed and parseFixed.
 */
package unnamed;

// Fixed-point math with 12 fractional bits; angles are fixed-point radians
public abstract class FixedMath
{
    private static int                                 halfTurn;
    public static final int                            degreeScale;
    private static int                                 oneUnit;
    private static int                                 sqrtThree;
    // Sine of 0..90 degrees in one-degree steps
    private static final int[]                         sineTable =
                                                                 {
            0,    71,   142,   214,   285,   357,   428,   499,   570,   641,
            711,  781,  851,  921,  990,  1060, 1128, 1197, 1265, 1333,
            1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985,
            2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577,
            2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091,
            3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510,
            3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823,
            3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020,
            4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095,
            4096  };

    static
    {
        // 12868 times 2.0: the right operand is whole, so multiplyFixed takes its shortcut and
        // returns 25736, the same full-turn value sin uses.
        halfTurn = multiplyFixed( 12868, 2 << 12 );
        // 25736 divided by 360.0: the divisor is whole, so this is 25736 / 360 = 71 units per
        // degree.
        degreeScale = divideFixed( halfTurn, 360 << 12 );
        parseFixed( "0.0" );
        parseFixed( "0.5" );
        oneUnit = parseFixed( "1.0" );
        parseFixed( "1.5" );
        // Square root of 3 by Newton's iteration
        int value = 3 << 12;
        int iterations = 8;
        if ( value > 409600 )
            iterations = 12;
        if ( value > 4096000 )
            iterations = 16;
        int input = value;
        int steps = iterations;
        if ( input < 0 )
            throw new ArithmeticException( "Input Error" );
        int root;
        if ( input == 0 )
            root = 0;
        else
        {
            // Newton's method on 3.0 (12288) with 8 steps. The start guess is (12288 + 4096) / 2 =
            // 8192, the first step gives (8192 + 12288 / 2) / 2 = 7168, and later steps settle
            // near 1.732 times 4096, about 7094.
            root = ( input + 4096 ) >> 1;
            for ( int step = 0; step < steps; ++step )
                root = ( root + divideFixed( input, root ) ) >> 1;
            if ( root < 0 )
                throw new ArithmeticException( "Overflow" );
        }
        sqrtThree = root;
    }

    private FixedMath()
    {
    }

    public static int fromInt( final int value )
    {
        return value << 12;
    }

    private static int parseFixed( final String text )
    {
        boolean negative = false;
        // The "-1" default makes the fraction term (-1 + 1) << 12 = 0 when the text has no decimal
        // point.
        String fraction = "-1";
        if ( text.charAt( 0 ) == 45 )
            negative = true;
        int index;
        if ( ( index = text.indexOf( 46 ) ) >= 0 )
        {
            for ( fraction = text.substring( index + 1, text.length() ); fraction.length() < 4; fraction += "0" )
            {}
            if ( fraction.length() > 4 )
                fraction = fraction.substring( 0, 4 );
        }
        else
            index = text.length();
        // Example "0.5": the fraction is padded to "5000", giving 0 + (5001 << 12) / 10000 = 2048.
        // "1.0" gives 4096 + 4096 / 10000 = 4096. A leading '-' is skipped for parsing and the
        // result is negated.
        final int result = ( Integer.parseInt( text.substring( negative ? 1 : 0, index ) ) << 12 ) + ( ( Integer.parseInt( fraction ) + 1 << 12 ) / 10000 );
        if ( !negative )
            return result;
        return -result;
    }

    public static int toInt( final int fixed )
    {
        // Rounds half away from zero: 6144 (1.5) becomes 8192 / 4096 = 2, and -6144 becomes -2.
        int value = fixed;
        if ( value >= 0 )
            value += 2048;
        else
            value -= 2048;
        // Division truncates toward zero, where a shift would floor the negatives.
        return value / 4096;
    }

    private static int divideFixed( int dividend, int divisor )
    {
        boolean negative = false;
        // Shortcuts: a divisor of exactly 1.0 returns the dividend, and a whole divisor divides by
        // its integer part. A zero divisor takes the second path and throws ArithmeticException.
        if ( divisor == 4096 )
            return dividend;
        if ( ( divisor & 0xFFF ) == 0x0 )
            return dividend / ( divisor >> 12 );
        if ( dividend < 0 )
        {
            dividend = -dividend;
            negative = true;
        }
        if ( divisor < 0 )
        {
            divisor = -divisor;
            negative = ( !negative );
        }
        // Scale down large operands to avoid overflow
        int shift = 0;
        if ( dividend > 413695 )
            shift = 3;
        if ( dividend > 4100095 )
            shift = 4;
        if ( dividend > 8257535 )
            shift = 6;
        if ( dividend > 32833535 )
            shift = 8;
        if ( dividend > 132120575 )
            shift = 10;
        if ( shift > 0 )
        {
            final int n = 2 << shift - 1;
            dividend += n;
            divisor += n;
        }
        // The dividend gains 12 - shift bits and the divisor loses shift bits, so the quotient
        // keeps 12 fraction bits. Example 1.0 / 1.5: shift 0, (4096 << 12) / 6144 = 2730, about
        // 0.667.
        final int quotient = ( dividend << 12 - shift ) / ( divisor >> shift );
        if ( !negative )
            return quotient;
        return -quotient;
    }

    public static int multiplyFixed( int left, int right )
    {
        boolean negative = false;
        if ( ( left & 0xFFF ) == 0x0 )
            return ( left >> 12 ) * right;
        if ( ( right & 0xFFF ) == 0x0 )
            return left * ( right >> 12 );
        if ( ( left < 0 && right > 0 ) || ( left > 0 && right < 0 ) )
            negative = true;
        if ( left < 0 )
            left = -left;
        if ( right < 0 )
            right = -right;
        // Scale down large operands to avoid overflow
        int shift = 0;
        if ( left > 413695 || right > 413695 )
            shift = 2;
        if ( left > 4100095 || right > 4100095 )
            shift = 4;
        if ( left > 41025535 || right > 41025535 )
            shift = 6;
        if ( shift > 0 )
        {
            final int n = 2 << shift - 1;
            left += n;
            right += n;
        }
        final int sum;
        // Splits each magnitude into integer part and 12-bit fraction and sums the four partial
        // products, each brought back to 12 fraction bits. Example 1.5 times 1.5 (6144 each): 4096
        // + 1024 + 2048 + 2048 = 9216, which is 2.25.
        final int product = ( sum = ( ( ( left >> 12 ) * ( right >> 12 ) ) << 12 ) + ( ( ( left & 0xFFF ) * ( right & 0xFFF ) ) >> 12 ) + ( ( ( left & 0xFFFFF000 ) >> shift ) * ( ( right & 0xFFF ) >> shift ) >> 12 - ( shift << 1 ) ) + ( ( ( left & 0xFFF ) >> shift ) * ( ( right & 0xFFFFF000 ) >> shift ) >> 12 - ( shift << 1 ) ) );
        if ( sum < 0 )
            throw new ArithmeticException( "Overflow" );
        if ( !negative )
            return product;
        return -product;
    }

    // 25736 is a full turn
    public static int sin( int angle )
    {
        // Negative angles are wrapped up by whole turns. Exactly 25736 is not reduced, and it
        // folds to 0 degrees below.
        while ( angle < 0 )
            angle += 25736;
        if ( angle > 25736 )
            angle %= 25736;
        // Uses 71.4 units per degree, so angle 6434 gives 90. Tenths are skipped at the exact
        // quarter, half and three-quarter turns, so sin(6434) reads sineTable[90] = 4096.
        final int degrees = angle * 10 / 714;
        int tenths = 0;
        if ( angle != 0 && angle != 6434 && angle != 12868 && angle != 19302 && angle != 25736 )
            tenths = angle * 100 / 714 - degrees * 10;
        if ( degrees <= 90 )
            return interpolateSine( degrees, tenths );
        if ( degrees <= 180 )
            return interpolateSine( 180 - degrees, tenths );
        if ( degrees <= 270 )
            return -interpolateSine( degrees - 180, tenths );
        return -interpolateSine( 360 - degrees, tenths );
    }

    private static int interpolateSine( final int degrees, final int tenths )
    {
        // Linear interpolation; the step is divided by 10 before scaling, so it truncates. Example
        // 30 degrees and 5 tenths: 2048 + (2109 - 2048) / 10 * 5 = 2078. Degree 90 has no next
        // entry, so it is never interpolated.
        if ( tenths > 0 && tenths < 10 && degrees < 90 )
            return FixedMath.sineTable[degrees] + ( FixedMath.sineTable[degrees + 1] - FixedMath.sineTable[degrees] ) / 10 * tenths;
        return FixedMath.sineTable[degrees];
    }

    public static int cos( final int angle )
    {
        // Shifts the angle by a quarter turn: cos(0) is sin(6435), which maps to 90 degrees and
        // returns 4096.
        return sin( angle + 6435 );
    }
}
