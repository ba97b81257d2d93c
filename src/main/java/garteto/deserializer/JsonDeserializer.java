/*
 * A StreamReader that reads the whole body as UTF-8 text and has a new Gson build an instance of
 * the class given at construction.
 */
package garteto.deserializer;

import java.io.InputStream;
import java.util.Scanner;

import garteto.reader.StreamReader;
import com.google.gson.Gson;

/**
 * Gson based Object deserializer.
 */
public final class JsonDeserializer implements StreamReader {
    private Class type;

    /**
     * Constructs JsonDeserializer instance
     * @param type class of object to be deserialized
     */
    public JsonDeserializer(Class type) {
        this.type = type;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final Object deserialize(InputStream stream) throws Exception {
        try {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty stream throws here and is rewrapped below.
            final String json = new Scanner(stream, "UTF-8").useDelimiter("\\A").next();
            return new Gson().fromJson(json, type);
        } catch(Exception e) {
            // Any failure, such as an empty stream or malformed JSON, becomes a plain Exception
            // naming the target class. It is not an IOException, so ApiRequest does not retry it.
            throw new Exception("Unable to deserialize class " + type.getName() + "  " + e.getMessage());
        }
    }
}
