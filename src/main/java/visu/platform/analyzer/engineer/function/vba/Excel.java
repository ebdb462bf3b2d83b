/*
 * Excel-style math functions, each a public static method whose JavaFunDef annotations give the
 * function's name, signature, category and description. Most bodies delegate to java.lang.Math;
 * the inverse hyperbolic functions are computed from their logarithm formulas, and Mod checks its
 * untyped arguments at run time before computing a remainder.
 */
package visu.platform.analyzer.engineer.function.vba;

import visu.platform.analyzer.engineer.function.FunCategory;
import visu.platform.analyzer.engineer.function.JavaFunDef;

/** 
 * <pre>
 * ClassName 	Excel
 * ClassDesc 	Excel 扩展函数
 * </pre>
 */
public abstract class Excel {
    @JavaFunDef.FunctionName("Acos")
    @JavaFunDef.Signature("Acos(number)")
    @JavaFunDef.FunctionCategory(FunCategory.MATH)
    @JavaFunDef.Description(
        "Returns the arccosine, or inverse cosine, of a number. "
        + "The arccosine is the angle whose cosine is Arg1. "
        + "The returned angle is given in radians in the range 0 (zero) to pi.")
    public static double acos(double number) {
        // Math.acos returns NaN when the argument lies outside -1 to 1.
        return Math.acos(number);
    }

    @JavaFunDef.FunctionName("Acosh")
    @JavaFunDef.Signature("Acosh(number)")
    @JavaFunDef.FunctionCategory(FunCategory.MATH)
    @JavaFunDef.Description(
        "Returns the inverse hyperbolic cosine of a number. "
        + "Number must be greater than or equal to 1. "
        + "The inverse hyperbolic cosine is the value whose "
        + "hyperbolic cosine is Arg1, so Acosh(Cosh(number)) equals Arg1.")
    public static double acosh(double x) {
        // Uses acosh(x) = ln(x + sqrt(x^2 - 1)); for x = 1 this gives ln(1) = 0, and for x below 1
        // the square root of a negative number yields NaN rather than an exception.
        return Math.log(x + Math.sqrt(x * x - 1.0));
    }

    @JavaFunDef.FunctionName("Asin")
    @JavaFunDef.Signature("Asin(number)")
    @JavaFunDef.FunctionCategory(FunCategory.MATH)
    @JavaFunDef.Description(
        "Returns the arcsine, or inverse sine, of a number. "
        + "The arcsine is the angle whose sine is Arg1. "
        + "The returned angle is given in radians in the range -pi/2 to pi/2.")
    public static double asin(double number) {
        return Math.asin(number);
    }

    @JavaFunDef.FunctionName("Asinh")
    @JavaFunDef.Signature("Asinh(number)")
    @JavaFunDef.FunctionCategory(FunCategory.MATH)
    @JavaFunDef.Description(
        "Returns the inverse hyperbolic sine of a number. "
        + "The inverse hyperbolic sine is the value whose "
        + "hyperbolic sine is Arg1, so Asinh(Sinh(number)) equals Arg1.")
    public static double asinh(double x) {
        // Uses asinh(x) = ln(x + sqrt(1 + x^2)); x = 0 gives ln(1) = 0, and for x = 0.75 the sum
        // is 0.75 + 1.25 = 2, giving ln 2 ≈ 0.693.
        return Math.log(x + Math.sqrt(1.0 + x * x));
    }

    @JavaFunDef.FunctionName("Atan2")
    @JavaFunDef.Signature("Atan2(x number, y number)")
    @JavaFunDef.FunctionCategory(FunCategory.MATH)
    @JavaFunDef.Description(
        "Returns the arctangent, or inverse tangent, of the specified "
        + "x- and y-coordinates. The arctangent is the angle from the "
        + "x-axis to a line containing the origin (0, 0) and a point "
        + "with coordinates (x_num, y_num). The angle is given in radians "
        + "between -pi and pi, excluding -pi.")
    public static double atan2(double y, double x) {
        // The first argument is the x-coordinate and the second the y-coordinate, as the signature
        // states, so they are passed to Math.atan2 in its (y, x) order.
        return Math.atan2(x, y);
    }

    @JavaFunDef.FunctionName("Atanh")
    @JavaFunDef.Signature("Atanh(number)")
    @JavaFunDef.FunctionCategory(FunCategory.MATH)
    @JavaFunDef.Description(
        "Returns the inverse hyperbolic tangent of a number. "
        + "Number must be between -1 and 1 (excluding -1 and 1).")
    public static double atanh(double x) {
        // Uses atanh(x) = 0.5 ln((1 + x) / (1 - x)); x = 0.5 gives 0.5 ln 3 ≈ 0.549. At x = 1 the
        // double division yields +Infinity and at x = -1 the logarithm of 0 gives -Infinity;
        // beyond that range the ratio is negative and the result is NaN.
        return 0.5 * Math.log((1.0 + x) / (1.0 - x));
    }

    @JavaFunDef.FunctionName("Cosh")
    @JavaFunDef.Signature("Cosh(number)")
    @JavaFunDef.Description("Returns the hyperbolic cosine of a number.")
    @JavaFunDef.FunctionCategory(FunCategory.MATH)
    public static double cosh(double number) {
        return Math.cosh(number);
    }

    @JavaFunDef.FunctionName("Degrees")
    @JavaFunDef.Signature("Degress(number)")
    @JavaFunDef.Description("Converts radians to degrees.")
    @JavaFunDef.FunctionCategory(FunCategory.MATH)
    public static double degrees(double number) {
        // Multiplies before dividing by pi, so Degrees(pi) comes out at 180.
        return number * 180 / Math.PI;
    }

    @JavaFunDef.FunctionName("Log10")
    @JavaFunDef.Signature("Log10(number)")
    @JavaFunDef.Description("Returns the base-10 logarithm of a number.")
    @JavaFunDef.FunctionCategory(FunCategory.MATH)
    public static double log10(double number) {
        return Math.log10(number);
    }

    @JavaFunDef.FunctionName("Mod")
    @JavaFunDef.Signature("Mod(n, d)")
    @JavaFunDef.FunctionCategory(FunCategory.MATH)
    @JavaFunDef.Description("Returns the remainder of dividing n by d.")
    public static double mod(Object first, Object second) {
        // Arguments arrive as Object, so each must be a Number and is widened to double; anything
        // else, including null, raises a RuntimeException naming the offending value.
        double iFirst;
        double iSecond;
        if (first instanceof Number) {
            iFirst = ((Number) first).doubleValue();
        } else {
            throw new RuntimeException(
                "Invalid parameter. first parameter " + first
                + " of Mod function must be of type number");
        }
        if (second instanceof Number) {
            iSecond = ((Number) second).doubleValue();
        } else {
            throw new RuntimeException(
                "Invalid parameter. second parameter " + second
                + " of Mod function must be of type number");
        }
        // Double division by zero would not throw, so a zero divisor is rejected explicitly with
        // an ArithmeticException instead of producing NaN or infinity.
        if (iSecond == 0) {
            throw new ArithmeticException("/ by zero");
        }
        // The result is n minus d times Vba.intNative applied to the quotient n / d, so the
        // remainder depends on how that method turns the quotient into a whole number.
        return iFirst - iSecond * Vba.intNative(iFirst / iSecond);
    }

    @JavaFunDef.FunctionName("Pi")
    @JavaFunDef.Signature("Pi()")
    @JavaFunDef.Description(
        "Returns the number 3.14159265358979, the mathematical "
        + "constant pi, accurate to 15 digits.")
    @JavaFunDef.FunctionCategory(FunCategory.MATH)
    public static double pi() {
        return Math.PI;
    }

    @JavaFunDef.FunctionName("Power")
    @JavaFunDef.Signature("Power(number,number)")
    @JavaFunDef.Description("Returns the result of a number raised to a power.")
    @JavaFunDef.FunctionCategory(FunCategory.MATH)
    public static double power(double x, double y) {
        // Math.pow semantics apply, so a negative base with a fractional exponent gives NaN.
        return Math.pow(x, y);
    }

    @JavaFunDef.FunctionName("Radians")
    @JavaFunDef.Signature("Radians(number)")
    @JavaFunDef.Description("Converts degrees to radians.")
    @JavaFunDef.FunctionCategory(FunCategory.MATH)
    public static double radians(double number) {
        // Divides by 180 first, so Radians(180) gives pi.
        return number / 180 * Math.PI;
    }

    @JavaFunDef.FunctionName("Sinh")
    @JavaFunDef.Signature("Sinh(number)")
    @JavaFunDef.Description("Returns the hyperbolic sine of a number.")
    @JavaFunDef.FunctionCategory(FunCategory.MATH)
    public static double sinh(double number) {
        return Math.sinh(number);
    }

    @JavaFunDef.FunctionName("SqrtPi")
    @JavaFunDef.Signature("SqrtPi(number)")
    @JavaFunDef.Description("Returns the square root of (number * pi).")
    @JavaFunDef.FunctionCategory(FunCategory.MATH)
    public static double sqrtPi(double number) {
        // Multiplies before taking the root, so SqrtPi(4) is sqrt(4 pi) ≈ 3.545 and a negative
        // argument gives NaN.
        return Math.sqrt(number * Math.PI);
    }

    @JavaFunDef.Signature("Tanh(number)")
    @JavaFunDef.FunctionName("Tanh")
    @JavaFunDef.Description("Returns the hyperbolic tangent of a number.")
    @JavaFunDef.FunctionCategory(FunCategory.MATH)
    public static double tanh(double number) {
        return Math.tanh(number);
    }
}
