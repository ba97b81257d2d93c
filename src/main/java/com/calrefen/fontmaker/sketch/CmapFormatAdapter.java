/*
 * Gson adapter that keeps the runtime type of a value: serialize stores its simple class name next
 * to its normal serialization, and deserialize rebuilds the full class name in a fixed package and
 * hands the properties back to Gson for that class. Both sides must agree on the "type" and
 * "properties" keys, and a name not found in that package fails the read.
 */
package com.calrefen.fontmaker.sketch;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Wraps an object as {"type": simple class name, "properties": its fields} and restores it from
 * that same shape.
 */
public
class		CmapFormatAdapter implements JsonDeserializer<Object>, JsonSerializer<Object>
{
	@Override public
	JsonElement		serialize(Object src, Type typeOfSrc, JsonSerializationContext context)
	{
		JsonObject	result	= new JsonObject();
		
		// The simple name only; the package is dropped and added back on reading.
		String		typeString	= src.getClass().getSimpleName();
		result.add("type",			new JsonPrimitive(typeString));
		// Serialized by the concrete class, so the subclass's own fields are kept.
		result.add("properties",	context.serialize(src, src.getClass()));
		return result;
	}

	@Override public
	Object			deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
	{
		JsonObject	object	= json.getAsJsonObject();
		// Only the simple name is stored, so every restored type must live in the Batik font table
		// package.
		String		classType	= "org.apache.batik.svggen.font.table."+object.get("type").getAsString();
		JsonElement	element		= object.get("properties");
		try{
			Class<? extends Object>	clas	= Class.forName(classType);
			return context.deserialize(element, clas);
		}catch(ClassNotFoundException exception){
			// The message names the requested type, not the class name that was missing.
			throw new JsonParseException("Unknown element type: " + typeOfT, exception);
		}
	}
}
