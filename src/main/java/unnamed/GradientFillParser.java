package unnamed;

import android.graphics.Path;

import java.io.IOException;

public class GradientFillParser {
    public static final JsonReader.a_2 GRADIENT_KEYS = JsonReader.a_2.a(
            "nm", "g", "o", "t", "s", "e", "r", "hd");

    public static final JsonReader.a_2 POINT_KEYS = JsonReader.a_2.a("p", "k");

    public static GradientFill parse(JsonReader reader, Composition composition)
            throws IOException {
        String name = null;
        GradientColorValue color = null;
        IntegerValue opacity = null;
        GradientType gradientType = null;
        PointValue startPoint = null;
        PointValue endPoint = null;
        Path.FillType fillType = Path.FillType.WINDING;
        boolean hidden = false;

        while (reader.G()) {
            switch (reader.f0(GRADIENT_KEYS)) {
                case 0:
                    name = reader.b0();
                    break;
                case 1:
                    int numPoints = -1;
                    reader.q();
                    while (reader.G()) {
                        switch (reader.f0(POINT_KEYS)) {
                            case 0:
                                numPoints = reader.T();
                                break;
                            case 1:
                                color = ValueParser.parseGradientColor(reader, composition, numPoints);
                                break;
                            default:
                                reader.g0();
                                reader.h0();
                        }
                    }
                    reader.v();
                    break;
                case 2:
                    opacity = ValueParser.parseInteger(reader, composition);
                    break;
                case 3:
                    gradientType = reader.T() == 1 ? GradientType.LINEAR : GradientType.RADIAL;
                    break;
                case 4:
                    startPoint = ValueParser.parsePoint(reader, composition);
                    break;
                case 5:
                    endPoint = ValueParser.parsePoint(reader, composition);
                    break;
                case 6:
                    fillType = reader.T() == 1
                            ? Path.FillType.WINDING : Path.FillType.EVEN_ODD;
                    break;
                case 7:
                    hidden = reader.O();
                    break;
                default:
                    reader.g0();
                    reader.h0();
            }
        }

        return new GradientFill(name, gradientType, fillType, color, opacity, startPoint, endPoint, null,
                null, hidden);
    }
}
