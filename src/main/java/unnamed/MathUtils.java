/*
 * Degree-based trigonometry and angle helpers, where atanDegrees reduces its argument and applies
 * a rational approximation, and asinDegrees and acosDegrees build on it. Java's % keeps the
 * dividend's sign, so wrap results can be negative, e.g. wrapDegrees(-30) is -30.
 */
package unnamed;

public final class MathUtils {
    
    public static double wrapHours(double hoursAngle) {
	return hoursAngle % 24;
    }
    
    public static double fraction(double fraction) {
    	return fraction % 1;
    }
    
    public static double wrapDegrees(double degreesAngle) {
	return degreesAngle % 360;
    }
    
    public static double sinDegrees(double degreesAngle) {
	return Math.sin(Math.toRadians(degreesAngle % 360));
    }

    public static double cosDegrees(double degreesAngle) {
	return Math.cos(Math.toRadians(degreesAngle % 360));
    }
    
    public static double zero() {
    	return Math.tan(Math.toRadians(0));
    }
    
    public static double atanDegrees(double a) {
	final boolean negative;
	final boolean inverted;
	double tan, x, sqr;
	int reductions;
	
	if (Double.isNaN(a)) {
	    return Double.NaN;
	}
	if (a == 0) {
	    return a;
	}
	
	if (a<0) {
	    tan = -a;
	    negative = true;
        } else {
	    tan = a;
	    negative = false;
	}
	
	// Above 1 it uses atan(t) = pi/2 - atan(1/t), undone at the inverted step below.
	if (tan>1) {
	    tan = 1/tan;
	    inverted = true;
	} else {
	    inverted = false;
	}
	
	// Each reduction maps t to tan(atan(t) - 30 degrees) through (t*sqrt3 - 1)/(t + sqrt3) until t
	// is at most pi/12; the later loop adds pi/6 back once per reduction.
	if (tan > 0.2617993877991494) {
	    tan = ((tan * 1.732050807569 - 1) * (1 / (tan + 1.732050807569)));
	    reductions = 1;
	} else {
	    reductions = 0;
	}
	
	while (tan > 0.2617993877991494) {
	    reductions++;
	    tan = ((tan * 1.732050807569 - 1) * (1 / (tan + 1.732050807569)));
	}
	sqr = tan * tan;
	x = (0.55913709 / (sqr + 1.4087812) + 0.60310579 - sqr * 0.05160454) * tan;
	
	while (reductions > 0) {
	    x += 0.5235987755982988;
	    reductions--;
	}
	if (inverted) {
	    x = 1.5707963267948966 - x;
	}
	if (negative) {
	    x = -x;
	}
	return Math.toDegrees(x);
    }
    
    public static double asinDegrees(double x) {
    	// Uses asin(x) = 2 atan(x / (1 + sqrt(1 - x*x))), e.g. x = 1 gives 2 * atan(1) = 90.
    	return 2 * atanDegrees(x / (Math.sqrt(1 - x * x) + 1 - 1E-22));
    }
    
    public static double acosDegrees(double x) {
    	return 90 - asinDegrees(x);
    }

    public static double normalizeUnit(double d) {
	final double reval;
	if (d > 1) {
	    reval = (d - 1);
	} else {
	    reval = d;
	}
	// Shifts by one step only: 1.25 gives 0.25, -0.25 gives 0.75, 2.5 gives 1.5.
	return d < 0 ? d + 1 : reval;
    }
    
    /**
     * Multiplies base in exp - 1 times, e.g. pow(2, 3) = 2*2*2 = 8.
     */
    public static double pow(double base, int exp) {
    	if (exp == 0) {
    		return 1.0;
    	}
    	if (exp == 1) {
    		return base;
    	}
    	double result = base;
    	for (int i=1; i < exp; i++) {
    		result *= base;
    	}
    	return result;
    }

    /**
     * Differences jumping over 300 are wrapped by 360, e.g. y1s = 359, y2s = 1 gives a = 2; xy = 0
     * returns y2s.
     */
    public static double interpolate(double xy, double y1s, double y2s, double y3s) {
	double a = y2s - y1s;
	if (a < -300.0D) {
	    a += 360.0D;
	}
	if (a > 300.0D) {
	    a -= 360.0D;
	}
	
	double b = y3s - y2s;
	if (b < -300.0D) {
	    b += 360.0D;
	}
	if (b > 300.0D) {
	    b -= 360.0D;
	}
	
	return y2s + xy * (a + b + xy * (b - a)) / 2;
    }

}
