/*
 * Collects host facts through the Sigar native library and writes them to the debug log: operating
 * system, CPUs, file systems, memory, swap and network interfaces. A static initializer adds the
 * classpath folder holding sigar/.sigar_shellrc to java.library.path, then creates the one shared
 * Sigar instance that every report except os uses. monitor runs all five reports in sequence. Each
 * report can also be called alone, and cpuUsed logs at warn level only the CPUs whose combined
 * load exceeds a limit.
 */
package com.lc.ibps.cloud.monitor.utils;

import com.google.common.io.Resources;

import java.io.File;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.NetFlags;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.NetInterfaceStat;
import org.hyperic.sigar.OperatingSystem;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.Swap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SigarUtil{
	private static Logger logger = LoggerFactory.getLogger(SigarUtil.class);
	
	/**
	 * Shared by all the Sigar-based methods; it is left null if the static block catches an
	 * exception.
	 */
	private static Sigar sigar;
	
	static {
	    try{
	    	// Guava's getResource throws IllegalArgumentException when the resource is missing,
	    	// which lands in the catch below. getFile yields the path of the resource URL, and its
	    	// parent folder is the one appended to the library path.
	    	String file = Resources.getResource("sigar/.sigar_shellrc").getFile();
			
			File classPath = new File(file).getParentFile();
			String path = System.getProperty("java.library.path");
			// Uses the platform separator, for example "/usr/lib" + ":" + "/app/classes/sigar" on
			// Unix, or ";" between the parts on Windows.
			path += System.getProperty("path.separator") + classPath.getCanonicalPath();
			
			// The property is set before the Sigar object is constructed, because constructing
			// Sigar loads its native library.
			System.setProperty("java.library.path", path);
			sigar = new Sigar();
	    }catch(Exception e){
	    	logger.error("init java.library.path failed:", e);
	    }
	}

	
	/**
	 * Runs os, disk, cpu, memory and net in that order; an exception from any one of them stops
	 * the rest.
	 */
	public static void monitor() throws Exception {
		os();
		disk();
		cpu();
		memory();
		net();
	}

	public static void os() {
		OperatingSystem OS = OperatingSystem.getInstance();
		logger.debug("=====================================================>");
		logger.debug("Operating System:    " + OS.getArch());
		logger.debug("Operating System CpuEndian():    " + OS.getCpuEndian());
		logger.debug("Operating System DataModel():    " + OS.getDataModel());
		logger.debug("Operating System Description:    " + OS.getDescription());
		logger.debug("Operating System Name:    " + OS.getName());
		logger.debug("OS.getPatchLevel():    " + OS.getPatchLevel());
		logger.debug("Operating System Vendor:    " + OS.getVendor());
		logger.debug("Operating System Vendor CodeName:    " + OS.getVendorCodeName());
		logger.debug("Operating System Vendor Name:    " + OS.getVendorName());
		logger.debug("Operating System Vendor Version:    " + OS.getVendorVersion());
		logger.debug("Operating System Version:    " + OS.getVersion());
	}

	/**
	 * usedLimit is a fraction on the same scale as getCombined. With 0.8, a CPU at 0.93 is logged
	 * at warn as over the limit and its breakdown is printed, while a CPU at 0.5 is not logged at
	 * all.
	 */
	public static void cpuUsed(double usedLimit) throws SigarException {
		CpuPerc cpuList[] = sigar.getCpuPercList();
		for (int i = 0; i < cpuList.length; i++) {
			if (cpuList[i].getCombined() > usedLimit) {
				// The CPU number is the array index plus one, so index 0 is reported as "The 1's
				// CPU".
				logger.warn("The " + (i + 1) + "'s CPU Used Of All:    " + CpuPerc.format(cpuList[i].getCombined()) + " over " + CpuPerc.format(usedLimit));
				printCpuPerc(cpuList[i]);
			}
		}
	}

	/**
	 * Reads percentage entry i for info entry i, so it needs the percentage list to be at least as
	 * long as the info list.
	 */
	public static void cpu() throws SigarException {
		logger.debug("=====================================================>");
		CpuInfo infos[] = sigar.getCpuInfoList();
		CpuPerc cpuList[] = sigar.getCpuPercList();
		for (int i = 0; i < infos.length; i++) {// 不管是单块CPU还是多CPU都适用
			CpuInfo info = infos[i];
			logger.debug("The " + (i + 1) + "'s CPU Info");
			logger.debug("CPU MHz:    " + info.getMhz());// CPU的总量MHz
			logger.debug("CPU Vendor:    " + info.getVendor());// 获得CPU的卖主，如：Intel
			logger.debug("CPU Model:    " + info.getModel());// 获得CPU的类别，如：Celeron
			logger.debug("CPU CacheSize:    " + info.getCacheSize());// 缓冲存储器数量
			printCpuPerc(cpuList[i]);
		}
	}

	/**
	 * Each value is a fraction from 0 to 1 that CpuPerc.format prints as a percentage.
	 */
	public static void printCpuPerc(CpuPerc cpu) {
		logger.debug("------------------------------------------------------");
		logger.debug("CPU Used Of User:    " + CpuPerc.format(cpu.getUser()));// 用户使用率
		logger.debug("CPU Used Of System:    " + CpuPerc.format(cpu.getSys()));// 系统使用率
		logger.debug("CPU Waiting:    " + CpuPerc.format(cpu.getWait()));// 当前等待率
		logger.debug("CPU Nice:    " + CpuPerc.format(cpu.getNice()));
		logger.debug("CPU Idle:    " + CpuPerc.format(cpu.getIdle()));// 当前空闲率
		logger.debug("CPU Used Of All:    " + CpuPerc.format(cpu.getCombined()));// 总的使用率
	}

	/**
	 * 文件系统信息
	 * @throws Exception
	 */
	public static void disk() throws Exception {
		logger.debug("=====================================================>");
		// For each file system, logs its descriptive fields first and then its usage.
		FileSystem fslist[] = sigar.getFileSystemList();
		for (int i = 0; i < fslist.length; i++) {
			logger.debug("------------------------------------------------------");
			logger.debug("File System : " + i);
			FileSystem fs = fslist[i];
			// 分区的盘符名称
			logger.debug("Dev Name :    " + fs.getDevName());
			// 分区的挂载目录
			logger.debug("Dir Name :    " + fs.getDirName());
			logger.debug("Dev Flag :    " + fs.getFlags());
			// 文件系统类型，比如 FAT32、NTFS
			logger.debug("Dev Sys Type Name :    " + fs.getSysTypeName());
			// 文件系统类型名，比如本地硬盘、光驱、网络文件系统等
			logger.debug("Dev Type Name :    " + fs.getTypeName());
			// 文件系统类型
			logger.debug("File System Type Name :    " + fs.getType());

			FileSystemUsage usage;
			// A usage lookup that fails, for example on an unmounted or empty drive, logs the
			// message and moves on to the next file system without printing its read and write
			// counts.
			try{
				usage = sigar.getFileSystemUsage(fs.getDirName());
			}catch(SigarException e){
				logger.debug(fs.getDevName() + " Usage :    " + e.getMessage());
				continue;
			}
			// Only local disks print sizes. Every other type falls through to the read and write
			// counts below.
			switch (fs.getType()) {
				case FileSystem.TYPE_UNKNOWN: // 未知
					break;
				case FileSystem.TYPE_NONE:
					break;
				case FileSystem.TYPE_LOCAL_DISK: // 本地硬盘
					// 文件系统总大小
					logger.debug(fs.getDevName() + " Total :    " + usage.getTotal() + "KB");
					// 文件系统剩余大小
					logger.debug(fs.getDevName() + " Free :    " + usage.getFree() + "KB");
					// 文件系统可用大小
					logger.debug(fs.getDevName() + " Available :    " + usage.getAvail() + "KB");
					// 文件系统已经使用量
					logger.debug(fs.getDevName() + " Used :    " + usage.getUsed() + "KB");
					// getUsePercent returns a fraction, so 0.42 becomes 42.0.
					double usePercent = usage.getUsePercent() * 100D;
					// 文件系统资源的利用率
					logger.debug(fs.getDevName() + " Used Of :    " + usePercent + "%");
					break;
				case FileSystem.TYPE_NETWORK:// 网络
					break;
				case FileSystem.TYPE_RAM_DISK:// 内存盘
					break;
				case FileSystem.TYPE_CDROM:// 光驱
					break;
				case FileSystem.TYPE_SWAP:// 页面交换
					break;
			}
			logger.debug(fs.getDevName() + " Reading ：    " + usage.getDiskReads());
			logger.debug(fs.getDevName() + " Writing ：    " + usage.getDiskWrites());
		}
	}

	/**
	 * 内存信息
	 * @throws SigarException
	 */
	public static void memory() throws SigarException {
		logger.debug("=====================================================>");
		// Memory and swap sizes arrive in bytes and are floored to kilobytes, for example
		// 8589934592 bytes is logged as 8388608KB.
		Mem mem = sigar.getMem();
		logger.debug("Total Of Memory :    " + mem.getTotal() / 1024L + "KB");
		logger.debug(" Used Of :    " + mem.getUsed() / 1024L + "KB");
		logger.debug(" Free Of :    " + mem.getFree() / 1024L + "KB");
		Swap swap = sigar.getSwap();
		logger.debug("Total Of Swap :    " + swap.getTotal() / 1024L + "KB");
		logger.debug(" Used Of Swap :    " + swap.getUsed() / 1024L + "KB");
		logger.debug(" Free Of Swap :    " + swap.getFree() / 1024L + "KB");
	}

	/**
	 * 网卡信息
	 * @throws Exception
	 */
	public static void net() throws Exception {
		logger.debug("=====================================================>");
		String ifNames[] = sigar.getNetInterfaceList();
		for (int i = 0; i < ifNames.length; i++) {
			logger.debug("------------------------------------------------------");
			String name = ifNames[i];
			NetInterfaceConfig ifconfig = sigar.getNetInterfaceConfig(name);
			// 网络设备名
			logger.debug("Inter Name :    " + name);
			// IP地址
			logger.debug("IP Address :    " + ifconfig.getAddress());
			// 子网掩码
			logger.debug("Net Mask :    " + ifconfig.getNetmask());
			// An interface whose flags lack IFF_UP is logged with only its name, address and mask;
			// its traffic counters are not read.
			if ((ifconfig.getFlags() & NetFlags.IFF_UP) <= 0L) {
				logger.debug("!IFF_UP...skipping getNetInterfaceStat");
				continue;
			}
			NetInterfaceStat ifstat = sigar.getNetInterfaceStat(name);
			logger.debug(name + "Total Of Received Packets : " + ifstat.getRxPackets());
			logger.debug(name + "Total Of Sented Packets : " + ifstat.getTxPackets());
			logger.debug(name + "Total Of Received Bytes : " + ifstat.getRxBytes());
			logger.debug(name + "Total Of Sented Bytes : " + ifstat.getTxBytes());
			logger.debug(name + "Total Of Received Error Packets : " + ifstat.getRxErrors());
			logger.debug(name + "Total Of Sented Error Packets : " + ifstat.getTxErrors());
			logger.debug(name + "Dropped Total Of Received Packets : " + ifstat.getRxDropped());
			logger.debug(name + "Dropped Total Of Sented Packets : " + ifstat.getTxDropped());
		}
	}
}
