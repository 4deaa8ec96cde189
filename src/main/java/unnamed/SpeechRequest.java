/*
 * Holds the text to speak and its engine type; create sets the engine to KDXF, and both public
 * fields stay writable afterwards.
 */
package unnamed;

/**
 * 语音请求：引擎类型与文本
 */
public class SpeechRequest {

    public static SpeechRequest create(String text) {
        SpeechRequest sr = new SpeechRequest();
        sr.engine = EngineType.KDXF;
        sr.text = text;
        return sr;
    }

    public EngineType engine;
    public String text;

    public String getText() {
        return text;
    }

    public EngineType getEngine() {
        return engine;
    }
}
