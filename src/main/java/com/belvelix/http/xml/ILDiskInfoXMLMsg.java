/*
 * Maps a "nas" disk-info XML reply with Simple XML into a device holding a list of partitions. The
 * space getters pick one active partition and return its raw strings. They return "0" when the
 * device or a usable partition is absent.
 */
package com.belvelix.http.xml;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="nas",strict=false)
public class ILDiskInfoXMLMsg {
	public ILDiskInfoXMLMsg() {

	}

	@Element
	private Device device;

	@Root(strict=false)
	public static class Device {

		@Element
		String sector;
		@Element
		String cylinder;

		@Element
		String sectorsize;

		@ElementList(inline = true)
		private List<Partition> partitions;

		private Partition activePartition;

		// First partition that reports both available and total blocks
		public Partition getActivePartition() {
			// The first partition with both available and blocks is cached. If none qualifies, the
			// field stays null and the list is scanned again on each call.
			if (activePartition == null) {
				for (Partition partition : partitions) {
					if (partition.available != null && partition.blocks != null) {
						activePartition = partition;
						break;
					}
				}
			}
			return activePartition;
		}
	}
	
	@Root(strict=false)
	public static class Partition {

		public Partition() {
		}

		@Element
		String fs;
		
		/**
		 * blocks and available are optional, so a partition missing either is passed over by
		 * getActivePartition.
		 */
		@Element(required=false)
		String blocks;

		@Element(required=false)
		String available;
		
		@Element(required=false)
		String usedpercent;
	}
	
	public String getAvailableSpace(){
		String free ="0";
		if(device !=null && device.getActivePartition() != null){
			// The value is the partition's text as sent, in whatever unit the server uses; nothing
			// is parsed here.
			free = device.getActivePartition().available;
		}
		return free;
	}
	
	public String getTotalSpace(){
		String total ="0";
		if(device !=null && device.getActivePartition() != null){
			total = device.getActivePartition().blocks;
		}
		return total;
	}

}
