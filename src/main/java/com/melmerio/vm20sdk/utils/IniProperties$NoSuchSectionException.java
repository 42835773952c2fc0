package com.melmerio.vm20sdk.utils;

	/**
	 * Thrown if the requested section does not exist.
	 */
	@SuppressWarnings("serial")
 public class IniProperties$NoSuchSectionException extends RuntimeException {	
		private static final long serialVersionUID = 1L; //Serializable
    
        /**
         * Both constructors only forward to RuntimeException, so callers need not declare it.
         */
        public IniProperties$NoSuchSectionException() { super(); }
        public IniProperties$NoSuchSectionException(String msg) { super(msg); }
    }
