package com.dalnonia.simpleFunction;

public class CusXml {
	private StringBuilder stringBuilder = new StringBuilder();

	public void addElement(String name){

	}
	
	/**
	 * Records the positions just before and after the space or '>' in a tag's start and end parts.
	 */
	class CusElement{
		//null 时只有start 和 end 相关属性
		public String tagName;

		//开始部分依次为 空格或> 之前和之后
		public int startLeftIndex;
		public int startRightIndex;

		//结束部分依次为 空格或> 之前和之后
		public int endLeftIndex;
		public int endRightIndex;

		public CusElement(String name){
			tagName = name;
		}
	}
}
