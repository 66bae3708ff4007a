package vdcs.util.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import vdcs.util.VDCSException;
import vdcs.util.code.utilCoder;
import vdcs.util.utilCommon;
import vdcs.util.utilTree;

/**
 * 类 说明 : 文件处理的常用方法
 */
public class utilFile {
	
	/**
	 * 判断文件是否存在
	 * @param path 文件路径
	 * @return true - 存在 / false - 不存在
	 */
	public static boolean isFile(String path) {
		boolean re = false;
		File f = new File(path);
		if (f.exists() && f.isFile()) {
			re = true;
		}
		return re;
	}
	
	/**
	 * 获取文件扩展名
	 * @param path 文件路径
	 * @return 文件扩展名
	 */
	public static String getFileExt(String path) {
		// Only the part after the last "/" or "\" is searched, so a dot in a folder name is not an
		// extension. Example: "a.b/c" gives "", "x/y.tar.gz" gives "gz", and "x." gives "".
		String re = "";
		int s = path.lastIndexOf(".");
		if (s > -1) {
			if (path.lastIndexOf("/") > -1) {
				path = path.substring(path.lastIndexOf("/") + 1);
			}
			if (path.lastIndexOf("\\") > -1) {
				path = path.substring(path.lastIndexOf("\\") + 1);
			}
			s = path.lastIndexOf(".");
			if (s > -1) {
				re = path.substring(s + 1);
			} else {
				re = "";
			}
		}
		return re;
	}
	
	/**
	 * 读取文件内容
	 * @param path 文件路径
	 * @return 文件内容
	 */
	public static String getFileContent(String path) {
		return getFileContent(path, null);
	}

	/**
	 * 读取配置文件内容
	 * @param path 文件路径
	 * @return 配置文件内容
	 */
	public static String getFileConfig(String path) {
		return getFileContent(path, utilCommon.CHARSET_CONFIG);
	}

	/**
	 * 读取模板文件内容
	 * @param path 文件路径
	 * @return 模板文件内容
	 */
	public static String getFileTemplate(String path) {
		return getFileContent(path, utilCommon.CHARSET_TEMPLATE);
	}
	
	/**
	 * 读取文件内容
	 * @param path 文件路径
	 * @param charset 字符集
	 * @return 文件内容
	 */
	public static String getFileContent(String path, String charset) {
		// Every line gets NEWLINE appended, including the last, whatever line ending the file had.
		// On an I/O error the text read so far is returned, or "" if opening failed.
		if (charset == null) {
			charset = utilCommon.CHARSET_FILE;	// 默认取公共参数中的处理字符集
		}
		String re = "";
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset));
			while (true) {
				String _line = br.readLine();
				if (_line == null) {
					break;
				}
				re += _line;
				re += utilCommon.NEWLINE;
			}
			br.close();
		} catch(IOException e) {
			VDCSException.eUtil(e, path);
		}
		return re;
	}
	
	/**
	 * 写入文件内容
	 * @param path 文件路径
	 * @param content 文件内容
	 * @return true - 成功 / false - 失败
	 */
	public static boolean doFileCreate(String path, String content) {
		// Without a charset this writes in CHARSET_CONFIG; CHARSET_FILE is used only when null is
		// passed explicitly.
		return doFileCreate(path, content, utilCommon.CHARSET_CONFIG);
	}
	
	/**
	 * 写入文件内容
	 * @param path 文件路径
	 * @param content 文件内容
	 * @param charset 字符集
	 * @return true - 成功 / false - 失败
	 */
	public static boolean doFileCreate(String path, String content, String charset) {
		boolean re = false;
		if (charset == null) {
			charset = utilCommon.CHARSET_FILE;	// 默认取公共参数中的处理字符集
		}
		File _file = new File(path);
		FileOutputStream _fos = null;
		try {
			// An existing file is truncated, and the parent folder must already exist.
			_fos = new FileOutputStream(_file);
			byte[] _buffer = content.getBytes(charset);
			_fos.write(_buffer);
			// Set only after the whole buffer is written; an error while closing is reported but
			// leaves the result true.
			re = true;
		} catch(IOException e) {
			VDCSException.eUtil(e, path);
		} finally {
			if (_fos != null) {
				try {
					_fos.close();
				} catch(IOException e) {
					VDCSException.eUtil(e, path);
				}
			}
		}
		return re;
	}

	/**
	 * 写入文件内容
	 * @param path 文件路径
	 * @param content 文件内容
	 * @return true - 成功 / false - 失败
	 */
	public static boolean doFileWrite(String path, String content) {
		return doFileCreate(path, content);
	}

	/**
	 * 写入文件内容
	 * @param path 文件路径
	 * @param content 文件内容
	 * @param charset 字符集
	 * @return true - 成功 / false - 失败
	 */
	public static boolean doFileWrite(String path, String content, String charset) {
		return doFileCreate(path, content, charset);
	}

	/**
	 * 写入文件内容（内容连接到现有内容后）
	 * @param path 文件路径
	 * @param content 制定内容
	 * @return true - 成功 / false - 失败
	 */
	public static boolean doFileAppend(String path, String content) {
		return doFileAppend(path, content, utilCommon.CHARSET_CONFIG);
	}

	/**
	 * 写入文件内容（内容连接到现有内容后）
	 * @param path 文件路径
	 * @param content 制定内容
	 * @param charset 字符集
	 * @return true - 成功 / false - 失败
	 */
	public static boolean doFileAppend(String path, String content, String charset) {
		boolean re = false;
		File f = new File(path);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch(Exception e) {
				VDCSException.eUtil(e, path);
			}
		}
		if (f.isFile() && f.canWrite()) {
			try {
				RandomAccessFile raf = new RandomAccessFile(f, "rw");
				// Moves to the end so the new bytes follow the existing content.
				raf.seek(raf.length());
				raf.write(content.getBytes(charset));
				raf.close();
				re = true;
			} catch(Exception e) {
				VDCSException.eUtil(e, path);
			}
		}
		return re;
	}

	/**
	 * 复制文件
	 * @param pathfrom 来源文件路径
	 * @param pathto 目标文件路径
	 * @return true - 复制成功 / false - 复制失败
	 */
	public static boolean doFileCopy(String pathfrom, String pathto) {
		boolean re = false;
		int byteread = 0;
		// Returns false without an exception when the source is missing or is a folder. An
		// existing target is overwritten.
		byte[] bytes = new byte[1024];
		try {
			// 判断源文件是否是文件，不是则认为copy失败
			File f = new File(pathfrom);
			if (f.exists() && f.isFile()) {
				// 建立文件输入流对象
				FileInputStream fileFrom = new FileInputStream(pathfrom);
				// 建立文件输出流对象
				FileOutputStream fileTo = new FileOutputStream(pathto);
				// 循环读入数据
				while ((byteread = fileFrom.read(bytes)) != -1) {
					// Writes only byteread bytes, because the last read usually fills part of the
					// buffer.
					fileTo.write(bytes, 0, byteread);
				}
				fileFrom.close();
				fileTo.close();
				re = true;
			}
		} catch(IOException e) {
			VDCSException.eUtil(e, pathfrom);
		}
		return re;
	}
	
	/**
	 * 移动文件
	 * @param pathfrom 来源文件路径
	 * @param pathto 目标文件路径
	 * @return true - 成功 / false - 失败
	 */
	public static boolean doFileMove(String pathfrom, String pathto) {
		// The source is deleted only after the copy reports success.
		boolean re = doFileCopy(pathfrom, pathto);
		if (re) {
			re = doFileDelete(pathfrom);
		}
		return re;
	}

	/**
	 * 删除文件
	 * @param path 文件路径
	 * @return true - 删除成功 / false - 删除失败
	 */
	public static boolean doFileDelete(String path) {
		boolean re = false;
		File f = new File(path);
		if (f.exists() && f.isFile()) {
			// The result is true once the file existed, whatever delete() returns.
			f.delete();
			re = true;
		}
		return re;
	}
	
	/**
	 * 读取文件内容(Base64)
	 * @param path 文件路径
	 * @return 文件内容
	 */
	public static String getFileBase64(String path) {
		return utilCoder.base64EncodeByte(getFileByte(path));
	}
	
	/**
	 * 读取文件流
	 * @param path 文件路径
	 * @return 文件流
	 * @throws FileNotFoundException 未能找到文件
	 */
	public static InputStream getFileInputStream(String path) throws FileNotFoundException {
		return new FileInputStream(path);
	}

	/**
	 * 读取文件buffer
	 * @param path 文件路径
	 * @return 文件buffer
	 */
	public static StringBuffer getFileBuffer(String path) {
		StringBuffer sb = new StringBuffer();
		try {
			FileInputStream fis = new FileInputStream(path);
			int b;
			// Each byte becomes one char from 0 to 255, with no charset decoding.
			while ((b = fis.read()) != -1) {
				sb.append((char) b);
			}
			fis.close();
		} catch (FileNotFoundException e) {
			VDCSException.eUtil(e, path);
		} catch (IOException e) {
			VDCSException.eUtil(e, path);
		}
		return sb;
	}

	/**
	 * 读取文件字节码
	 * @param path 文件路径
	 * @return 文件字节码
	 */
	public static byte[] getFileByte(String path) {
		File file = new File(path);
		long len = file.length();
		// The buffer is sized from the file length, and a single read must fill it. For a missing
		// file the length is 0, and the open error is reported before an empty array is returned.
		byte re[] = new byte[(int) len];
		try {
			FileInputStream fin = new FileInputStream(file);
			int r = fin.read(re);
			if (r != len) {
				throw new IOException("Only read " + r + " of " + len + " for " + file);
			}
			fin.close();
		} catch(IOException e) {
			VDCSException.eUtil(e, path);
		}
		return re;
	}

	/**
	 * 将字节码写进文件
	 * @param path 文件路径
	 * @param data 字节码
	 */
	public static void setFileByte(String path, byte data[]) {
		try {
			FileOutputStream fos = new FileOutputStream(path);
			fos.write(data);
			fos.close();
		} catch(IOException e) {
			VDCSException.eUtil(e, path);
		}
	}

	/**
	 * 判断文件夹是否存在
	 * @param path 文件夹路径
	 * @return true - 存在 / false - 不存在
	 */
	public static boolean isDir(String path) {
		boolean re = false;
		File f = new File(path);
		if (f.exists() && f.isDirectory()) {
			re = true;
		}
		return re;
	}
	
	/**
	 * 建立文件夹
	 * @param path 文件夹路径
	 */
	public static void doDirCreate(String path) {
		File d = new File(path);
		if (!d.exists()) {
			// mkdir creates one level only, so the parent must exist.
			d.mkdir();
		}
	}

	/**
	 * 建立文件夹夹
	 * @param path 建立前存在的文件夹路径
	 * @param dirname 建立文件夹夹名称（使用“/”隔开多层的文件夹)
	 */
	public static void doDirCreater(String path, String dirname) {
		// Creates each level in turn, so nested chains work; empty segments from doubled or edge
		// slashes are skipped. path must end with a separator. Example: "d:/a/" plus "b/c" creates
		// "d:/a/b/", then "d:/a/b/c/".
		String[] dirary = utilCommon.toSplit(dirname, "/");
		String path_real = path;
		for (String dirk : dirary) {
			if (dirk.equals("")) {
				continue;
			}
			path_real += dirk + "/";
			doDirCreate(path_real);
		}
	}

	/**
	 * 复制文件夹
	 * @param pathfrom 来源文件夹路径
	 * @param pathto 目标文件夹路径
	 */
	public static void doDirCopy(String pathfrom, String pathto) {
		// pathto should end with a separator, because subfolder names are appended to it directly.
		// The target folder is created even when the source is a file.
		File d = new File(pathfrom);
		if (d.exists()) {
			doDirCreate(pathto);
			if (d.isDirectory()) {
				File[] dl = d.listFiles();
				for (int n = 0; n < dl.length; n++) {
					if (dl[n].isDirectory()) {
						doDirCreate(pathto + dl[n].getName() + utilCommon.DIR_SEPARATOR);
						doDirCopy(dl[n].getPath(), pathto + dl[n].getName() + utilCommon.DIR_SEPARATOR);
					} else {
						doFileCopy(dl[n].getPath(), pathto + utilCommon.DIR_SEPARATOR + dl[n].getName());
					}
				}
			}
		}
	}

	/**
	 * 移动文件夹
	 * @param pathfrom 来源文件夹路径
	 * @param pathto 目标文件夹路径
	 */
	public static void doDirMove(String pathfrom, String pathto) {
		// doDirDelete keeps the emptied source folder; doDirMoved below also removes it.
		doDirCopy(pathfrom, pathto);
		doDirDelete(pathfrom);
	}

	/**
	 * 移动后删除文件夹夹
	 * @param pathfrom 来源文件夹路径
	 * @param pathto 目标文件夹路径
	 */
	public static void doDirMoved(String pathfrom, String pathto) {
		doDirCopy(pathfrom, pathto);
		doDirDeleted(pathfrom);
	}

	/**
	 * 删除文件夹夹下的所有文件
	 * @param path 文件夹夹路径
	 */
	public static void doDirDelete(String path) {
		doDirDelete(path, 0);
	}

	/**
	 * 删除文件夹夹下的所有文件
	 * @param path 文件夹夹路径
	 * @param level 文件夹夹层级 (第一层级文件夹不删除本身)
	 */
	private static void doDirDelete(String path, int level) {
		File d = new File(path);
		if (d.exists()) {
			if (d.isDirectory()) {
				File[] dl = d.listFiles();
				for (int n = 0; n < dl.length; n++) {
					if (dl[n].isDirectory()) {
						doDirDelete(dl[n].getPath(), level + 1);
					} else {
						dl[n].delete();
					}
				}
				// Level 0 keeps the folder itself. Deeper folders are removed only after their
				// contents, since File.delete fails on a non-empty folder.
				if (level > 0) {
					d.delete();
				}
			} else {
				d.delete();
			}
		}
	}

	/**
	 * 删除指定名称的文件夹
	 * @param path 删除目标文件夹的名称
	 */
	public static void doDirDel(String path) {
		File d = new File(path);
		if (d.exists() && d.isDirectory()) {
			// Succeeds only on an empty folder, which is why doDirDeleted empties it first.
			d.delete();
		}
	}

	/**
	 * 删除所有文件以及当前文件夹
	 * @param path 当前文件夹名称
	 */
	public static void doDirDeleted(String path) {
		doDirDelete(path);
		doDirDel(path);
	}
	
	/**
	 * 读取指定文件夹下的所有文件（含子文件夹）
	 * @param strTree 组成部分
	 * @param path 刷选前文件路径
	 * @param pathbase 基础路径
	 * @param prefix 起始名称
	 * @param postfix 匹配名称
	 * @return 树形文件夹的内容明细
	 */
	public static utilTree getDirTree(utilTree strTree, String path, String pathbase, String prefix, String postfix) {
		// The result starts with the items of strTree, and each recursive call passes the tree
		// built so far.
		utilTree reTree = new utilTree();
		reTree.setArray(strTree.getArray());
		//进行文件返回的过滤
		String __bePrefix = "";
		String __notPrefix = "";
		String __bePostfix = "";
		String __notPostfix = "";
		// A leading "!" turns a filter into an exclusion. Example: prefix "!_" skips names
		// starting with "_", and postfix ".xml" keeps only names ending in ".xml".
		if (prefix.length() > 0) {
			if (prefix.startsWith("!")) {
				__notPrefix = prefix.substring(1);
			} else {
				__bePrefix = prefix;
			}
		}
		if (postfix.length() > 0) {
			if (postfix.startsWith("!")) {
				__notPostfix = postfix.substring(1);
			} else {
				__bePostfix = postfix;
			}
		}
		try {
			// On the first call the root becomes the base, and it is passed down so keys stay
			// relative to it.
			if (pathbase.length() < 1) {
				pathbase = path;
			}
			// listFiles returns null for a non-folder; the exception is reported and the tree so
			// far is returned.
			File[] fileList = new File(path).listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isFile()) {
					String tmpPath = fileList[i].getPath();
					boolean tmpTrue = true;
					String tmpFileDir = getFileDir(tmpPath, pathbase);
					// Splitting on "/" is enough because getFileDir has already turned "\" into
					// "/".
					String[] aryFileDir = tmpFileDir.split("\\/");
					String tmpFilename = aryFileDir[aryFileDir.length - 1];
					if (__bePrefix.length() > 0 && !tmpFilename.startsWith(__bePrefix)) {
						tmpTrue = false;
					}
					if (__notPrefix.length() > 0 && tmpFilename.startsWith(__notPrefix)) {
						tmpTrue = false;
					}
					if (__bePostfix.length() > 0 && !tmpFilename.endsWith(__bePostfix)) {
						tmpTrue = false;
					}
					if (__notPostfix.length() > 0 && tmpFilename.endsWith(__notPostfix)) {
						tmpTrue = false;
					}
					if (tmpTrue) {
						reTree.addItem(tmpFileDir, tmpPath);
					}
				}
			}
			// Files of a folder are added before its subfolders are walked.
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					String tmpPath = fileList[i].getPath();
					reTree = getDirTree(reTree, tmpPath, pathbase, prefix, postfix);
				}
			}
		} catch (Exception e) {
			VDCSException.eUtil(e, path);
		}
		return reTree;
	}

	/**
	 * 获取相对于基础路径的文件路径
	 * @param path 文件路径
	 * @param pathbase 基础路径
	 * @return 相对路径
	 */
	public static String getFileDir(String path, String pathbase) {
		// The match is case-insensitive after normalising separators. Example: "C:\data\a\b.txt"
		// with base "c:/data" gives "a/b.txt". A path outside the base is returned unchanged.
		String re = path;
		String tmpDir = path;
		String tmpDirBase = pathbase;
		tmpDir = utilCommon.toReplace(tmpDir, "\\", "/");
		tmpDirBase = utilCommon.toReplace(tmpDirBase, "\\", "/");
		if (!tmpDir.startsWith("/")) {
			tmpDir = "/" + tmpDir;
		}
		if (!tmpDirBase.startsWith("/")) {
			tmpDirBase = "/" + tmpDirBase;
		}
		if (!tmpDirBase.endsWith("/")) {
			tmpDirBase += "/";
		}
		if (tmpDir.toLowerCase().startsWith(tmpDirBase.toLowerCase())) {
			re = tmpDir.substring(tmpDirBase.length());
		}
		return re;
	}
	
}
