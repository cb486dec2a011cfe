/*
 * Builds a spinner hit object from one comma-separated line, reading coordinates, time and type
 * into the base fields, the end time from field 5 and a four-value addition from field 6.
 */
package me.Smc.oo.beatmaps;

import me.Smc.oo.utils.Utils;

public class Spinner 
extends HitObject
{
	
	private int endTime;
	
	public Spinner(String defaultLine) 
	{
		super(defaultLine, true);
		
		String[] splitLine = defaultLine.split(",");
		
		if(splitLine.length > 0)
		{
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
					this.endTime = Utils.stringToInt(split);
					break;
				case 6:
					// A sample such as "0:0:0:0:" (length 8) splits into four values, since the
					// trailing empty token is dropped; shorter fields or fewer parts leave
					// addition untouched.
					if (split.contains(":") && split.length() >= 8) {
						String[] splitAdditions = split.split(":");
						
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
	
	public Spinner(HitObject hitObject) {
		this(hitObject.getDefaultLine());
	}

	public int getEndTime() {
		return endTime;
	}
	
}
