package unnamed;

import java.io.IOException;

/**
 * Reads a float value and multiplies it by the given scale.
 */
public class FloatValueParser implements ValueParser<Float> {

    public static final FloatValueParser INSTANCE = new FloatValueParser();

    /**
     * The read value is multiplied by scale, e.g. 2.5 with scale 2 gives 5.0.
     */
    @Override
    public Float parse(JsonReader reader, float scale) throws IOException {
        return JsonUtils.readFloat(reader) * scale;
    }
}
