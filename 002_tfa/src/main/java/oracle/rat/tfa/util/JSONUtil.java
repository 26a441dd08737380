/*
 * Helpers for JSON store files, built on Gson. One reads a file as UTF-8 text, one checks for a
 * strict JSON object, and one flattens the top-level members into strings.
 */
package oracle.rat.tfa.util;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Reading of JSON store files.
 */
public class JSONUtil
{
  /** The whole file, or null when it cannot be read. */
  public static String jsonFileToString(String path)
  {
    try
    {
      // Any exception, such as a missing file, yields null instead.
      return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /** True for a strictly valid JSON object. */
  public static boolean isJSONValid(String json)
  {
    try
    {
      // A top-level array or primitive fails as a JsonObject and gives false. So does a null
      // result.
      return new GsonBuilder().setStrictness(Strictness.STRICT).create().fromJson(json, JsonObject.class) != null;
    }
    catch (RuntimeException e)
    {
      return false;
    }
  }

  /** The top-level members of a JSON object, each value as a string. */
  public static HashMap<String, String> getJSONFields(String json)
  {
    HashMap<String, String> fields = new HashMap<String, String>();
    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet())
    {
      JsonElement v = e.getValue();
      // Primitives lose their quotes, while nested values keep their JSON text. {"a":"x","b":[1]}
      // gives a=x and b=[1], and a JSON null is stored as the text null.
      fields.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
    }
    return fields;
  }
}
