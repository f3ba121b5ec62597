/*
 * Wraps a MarkerTable that only exists after connect() runs, so connect() must come first. send
 * forwards to findMarkers, and verify returns 1 when loadMarker fails at the current view radius,
 * otherwise 0.
 */
package app.field;

import app.config2.FileSizeTable;

import java.util.Vector;

public class NetworkBridge
{
	MarkerTable codec;
	boolean connected;

	public NetworkBridge()
	{
		connected = false;
		codec = null;
	}

	public Vector send(boolean flag, int id, byte data[])
	{
		return codec.findMarkers(flag, id, data);
	}

	public void connect()
	{
		connected = true;
		codec = new MarkerTable();
	}

	public int verify(int i)
	{
		return true != codec.loadMarker(i, FileSizeTable.getViewRadius()) ? 1 : 0;
	}

}
