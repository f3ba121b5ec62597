/*
 * Sets up a field scene for one map number: it stores the number, takes the scene state from
 * native code, and names one model file, one object-info file and a first position.
 */
package app.field;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import geometry.Vector3;

public class FieldObjectHolder extends FieldScene
{
	public FieldObjectHolder(int mapno)
	{
		stageId = mapno;
		state = NativeConnection.g(mapno);
		fileNames = new String[1];
		// 1まい
		fileNames[0] = "field_0.d4d";
		infoNames = new String[1];
		// 1まい
		infoNames[0] = "field_0_obj.d4d";
		positions = (new Vector3[2]);
		positions[0] = new Vector3(50F, 180F, 140F);
	}
}
