/*
 * Holds an icon and label as int ids, a size text that defaults to "0B", and a weight that
 * defaults to 0.5.
 */
package zte.com.cn.filer.domain;

public class MeasureResItem {
	private int icon;
	private int label;
	private String size = "0B";
	/**
	 * Weight is the only field that can change after construction.
	 */
	private float weight = (float) 0.5;
		
	public MeasureResItem(){

	}
	
	public MeasureResItem(int icon,int label){
		this.icon = icon;
		this.label = label;
	}
	
	public MeasureResItem(int icon,int label,String size){
		this.icon = icon;
		this.label = label;
		this.size = size;
	}

	public int getIcon() {
		return icon;
	}


	public int getLabel() {
		return label;
	}

	public String getSize() {
		return size;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
			
}
