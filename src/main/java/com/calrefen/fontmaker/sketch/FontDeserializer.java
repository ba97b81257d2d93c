/*
 * Gson deserializer for the Batik Font type: it first checks that the element is a JSON object,
 * then delegates to the context for Font.class and wraps any failure.
 */
package com.calrefen.fontmaker.sketch;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.apache.batik.svggen.font.Font;

/**
 * Reads a Batik Font from JSON; any failure while reading is rethrown as a JsonParseException.
 */
public
class		FontDeserializer implements JsonDeserializer
{
	@Override
	public Object
	deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
	{
		return readFont(json, typeOfT, context);
	}
	
	private static
	Font			readFont(JsonElement json, Type typeOfT, JsonDeserializationContext context)
	{
		// Throws IllegalStateException when the element is not a JSON object, before any reading
		// starts.
		json.getAsJsonObject();
		
		try{
			// Any exception, runtime ones from nested adapters included, becomes a
			// JsonParseException naming the requested type.
			return context.deserialize(json, Font.class);
		}catch(Exception exception){
			throw new JsonParseException("Unknown element type: " + typeOfT, exception);
		}
	}
}
