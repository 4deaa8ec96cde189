package unnamed;

import android.graphics.ColorFilter;
import android.graphics.PointF;

/**
 * Interface fields are implicitly public static final, so each object here is one shared instance.
 */
public interface ConstantsHolder {

    Integer INT_ONE = 1;
    Integer INT_TWO = 2;
    Integer INT_THREE = 3;
    Integer INT_FOUR = 4;

    Float FLOAT_ZERO = 0f;
    Float FLOAT_ONE = 1f;
    Float FLOAT_TWO = 2f;
    Float FLOAT_THREE = 3f;
    Float FLOAT_FOUR = 4f;
    Float FLOAT_FIVE = 5f;
    Float FLOAT_SIX = 6f;
    Float FLOAT_SEVEN = 7f;
    Float FLOAT_EIGHT = 8f;
    Float FLOAT_NINE = 9f;
    Float FLOAT_TEN = 10f;
    Float FLOAT_ELEVEN = 11f;
    Float FLOAT_TWELVE = 12f;
    Float FLOAT_TWELVE_POINT_ONE = 12.1f;
    Float FLOAT_THIRTEEN = 13f;
    Float FLOAT_FOURTEEN = 14f;
    Float FLOAT_DEFAULT_ZERO = FLOAT_ZERO;
    /**
     * Both aliases point at the same boxed object as FLOAT_ZERO.
     */
    Float FLOAT_ZERO_ALIAS = FLOAT_DEFAULT_ZERO;

    /**
     * PointF is mutable, so values written by one user are seen by every other user.
     */
    PointF POINT_A = new PointF();
    PointF POINT_B = new PointF();
    PointF POINT_C = new PointF();
    PointF POINT_D = new PointF();
    PointF POINT_E = new PointF();

    ColorFilter COLOR_FILTER_EMPTY = new ColorFilter();

    Integer[] EMPTY_INTEGER_ARRAY = new Integer[0];

    DefaultValueHolder defaultValueHolder = new DefaultValueHolder();
}
