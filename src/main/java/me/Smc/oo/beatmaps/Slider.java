/*
 * Builds a slider hit object from one comma-separated line, reading fields by position:
 * coordinates, time and type into the base fields, then the curve type and points, the repeat
 * count, pixel length, per-edge addition pairs and the four-value addition.
 */
package me.Smc.oo.beatmaps;

import java.util.HashMap;

import me.Smc.oo.utils.Utils;

public class Slider 
extends HitObject
{
	
	private String sliderType;
	private HashMap<Integer, int[]> curves = new HashMap<>();
	private int currentCurve = 0;
	private int repeat;
	private float pixelLength;
	private int edgeAddition[];
	
	public Slider(String defaultLine) 
	{
		super(defaultLine, true);
		
		String[] splitLine = defaultLine.split(",");
		
		if(splitLine.length > 0)
		{
			// Position in splitLine; fields 4 and 8 fall through to default and are not kept.
			int i = 0;
			for(String split : splitLine)
			{
				switch(i)
				{
				case 0:
					super.x = Utils.stringToInt(split);
					break;
				case 1:
					super.y = Utils.stringToInt(split);
					break;
				case 2:
					super.time = Utils.stringToInt(split);
					break;
				case 3:
					super.type = Utils.stringToInt(split);
					break;
				case 5:
					// Example: "B|100:200|150:250" gives sliderType "B" and curves {0:[100,200],
					// 1:[150,250]}; every point after the first token needs a colon or the [1]
					// access throws.
					String[] splitCurve = split.split("\\|");
					sliderType = splitCurve[0];
					
					int cIndex = 0;
					for(String splitC : splitCurve)
					{
						if(cIndex != 0)
						{
							int curveX = Utils.stringToInt(splitC.split(":")[0]);
							int curveY = Utils.stringToInt(splitC.split(":")[1]);
							
							curves.put(currentCurve, new int[]{curveX, curveY});
							currentCurve++;
						}
						cIndex++;
					}
					
					break;
				case 6:
					repeat = Utils.stringToInt(split);
					break;
				case 7:
					pixelLength = (float)Utils.stringToDouble(split);
					break;
				case 9:
					// Only a multi-edge list is read: "0:0|2:1" (length 7) gives [0,0,2,1], while
					// a single pair such as "1:2" fails both checks and leaves edgeAddition null.
					if (split.contains(":") && split.length() >= 7) {
						if(split.contains("|")) {
							String[] preSplitAdditions = split.split("\\|");
							int[] additions = new int[preSplitAdditions.length * 2];
							int index = 0;
							
							for(String preSplit : preSplitAdditions)
							{
								String[] splitAdditions = preSplit.split(":");
								
								// A pair that does not split into exactly two parts keeps its
								// slots at zero.
								if (splitAdditions.length == 2)
								{
									additions[index * 2] = Utils.stringToInt(splitAdditions[0]);
									additions[index * 2 + 1] = Utils.stringToInt(splitAdditions[1]);
								}
								
								index++;
							}
							edgeAddition = additions;
						}
					}
					break;
				case 10:
					if (split.contains(":") && split.length() >= 8) {
						String[] splitAdditions = split.split(":");
						
						// "0:0:0:0:" splits to four values because split drops the trailing empty
						// token.
						if(splitAdditions.length >= 4 )
							super.addition = new int[] {Utils.stringToInt(splitAdditions[0]),
								Utils.stringToInt(splitAdditions[1]),
								Utils.stringToInt(splitAdditions[2]),
								Utils.stringToInt(splitAdditions[3])
								};
					}
					
					break;
					
					
				default:
					break;
				}
				
				
				i++;
			}
		}
	}
	
	public Slider(HitObject hitObject) {
		this(hitObject.getDefaultLine());
	}

	public String getSliderType() {
		return sliderType;
	}

	/**
	 * Returns the internal map itself, so changes made by callers alter this slider.
	 */
	public HashMap<Integer, int[]> getCurves() {
		return curves;
	}
	
	public int[] getCurve(int index) {
		return curves.get(index);
	}

	public int getRepeat() {
		return repeat;
	}

	public float getPixelLength() {
		return pixelLength;
	}

	public int[] getEdgeAdditions() {
		return edgeAddition;
	}
	
}
