package com.fenterio.commerce.rbaconnector;

/**
 * JNI parameter operation codes.
 **/
public class ParamOperationType{ 
		/**
		 * Plain ints, not an enum, matching the int operationType fields in ParamData and
		 * TagParamData.
		 */
		public final static int
		SET = 0,
		RESET = 1,
		ADD = 2;
}
