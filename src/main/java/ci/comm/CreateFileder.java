/*
 * Creates or recursively deletes local directories through java.io.File, reporting each outcome as
 * a boolean.
 */
package ci.comm;

import java.io.File;

/**
 * 删除文件夹工具
 *
 */
public class CreateFileder {
	public static boolean newFolder(String folderPath) {

		boolean result = false;

		File myFilePath = new File(folderPath);

		// The result reflects only whether the directory existed beforehand, not what mkdir
		// returns.
		try {
			// 判断是否存在文件夹。
			if (myFilePath.isDirectory()) {
				result = false;
			} else {
				// 如果不存在就建立文件夹
				myFilePath.mkdir();

				result = true;
			}

		} catch (Exception e) {
			System.out.println("新建目录操作出错");

			e.printStackTrace();
		}

		return result;
	}

	public static boolean deleteFolder(String _filePath) {

		File folder = new File(_filePath);

		boolean result = false;

		try {

			String[] childs = folder.list();

			// list() gives null for a path that is not a directory, so a plain file path is
			// deleted here too.
			if ((childs == null) || (childs.length <= 0)) {
				if (folder.delete()) {
					result = true;
				}
			} else {

				// Stops with false at the first child that fails; otherwise the result is the last
				// child's outcome.
				for (int i = 0; i < childs.length; i++) {
					// 当时文件或文件夹。
					String childName = childs[i];

					// 获取当前路径
					String childPath = folder.getPath() + File.separator
							+ childName;

					File filePath = new File(childPath);

					if (filePath.exists() && filePath.isFile()) {
						if (filePath.delete()) {
							result = true;
						} else {
							result = false;
							break;
						}

					} else if (filePath.exists() && filePath.isDirectory()) {
						if (deleteFolder(filePath.toString())) {
							result = true;

						} else {
							result = false;

							break;
						}
					}
				}
			}

			// The return value of this delete never changes result.
			folder.delete();

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;

	}

	public static void main(String arge[]) {
		System.out.println(deleteFolder("D:/aa"));
	}
}
