/*
 * Reads a JSON document with the Jackson tree API and returns its first_name and last_name texts
 * in a two-element array.
 */
package com.fennenex.connect;

import java.io.IOException;
import java.io.Reader;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.ObjectMapper;

public class Parser {
	public static String[] userNamesFB(Reader reader){
		
		// Each slot keeps "" when its field is absent or when reading throws.
		String[] names_fb = {"",""};
		
		try {
			ObjectMapper mapper = new ObjectMapper();
		
			JsonNode rootNode = mapper.readTree(reader);
			
			//Carga el primer nombre
			if(!rootNode.path("first_name").isMissingNode()) 
				names_fb[0] = rootNode.path("first_name").getTextValue();

			//Carga el apellido	
			if(!rootNode.path("last_name").isMissingNode())
				names_fb[1] = rootNode.path("last_name").getTextValue();
			
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return names_fb;
	}
}
