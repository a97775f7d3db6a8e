/*
 * Gives model classes a reflective toString that prints every non-final field, including fields
 * inherited from model superclasses, one per line between braces.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseModel implements Serializable {

	/**
	 * Returns the class's own declared fields first, then recurses into the superclass while it is
	 * still a BaseModel type, so the walk ends after BaseModel itself, whose parent is Object.
	 */
	public  List<Field>  getFields(Class<?> classType) {
		  
		List<Field> fields  = new ArrayList<Field>();
		
		// public and  private
		Field[] fieldArray =    classType.getDeclaredFields();	
		fields.addAll(Arrays.asList(fieldArray));
		
		Class<?> superFaceClass = classType.getSuperclass();
		if (BaseModel.class.getName().equals(superFaceClass.getName())
				|| BaseModel.class.isAssignableFrom(superFaceClass)) {
			fields.addAll( getFields(superFaceClass));
		}
		
		return fields;
	}

	
	@Override
	public String toString() {
		 
		StringBuilder sb = new StringBuilder();
		sb.append("\r\n");
		sb.append("--------------------------");
		sb.append("\r\n");
		sb.append("{"); 
		sb.append("\r\n");
		
		List<Field> list=  getFields(getClass());      
		getClass().getDeclaredFields();   
		for(Field field: list){   
		  // Final fields, such as static final constants, are skipped, but static fields that are
		  // not final are still listed.
		  if(!Modifier.isFinal(field.getModifiers())){  
		   field.setAccessible(true);      
		   String value = "";
		   // A field whose read throws shows the exception text as its value instead of aborting
		   // the dump, and a null field prints as "null".
		   try {
			   value = field.get(this)+"";
		   } catch (Exception e) {
			   value = e.toString();
		   }
		   sb.append("    ").append(field.getName()).append(" : ").append( value).append("\r\n");
		  }   
		 } 
		 
		sb.append("}");
		sb.append("\r\n");
		return sb.toString();
	}
}
