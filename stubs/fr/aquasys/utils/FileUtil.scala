// Stand-in for the file helpers of the outside utility library.
package fr.aquasys.utils

import java.io.File

object FileUtil {
  def toPath(path: String): String = path.replaceAll("/+$", "") + "/"

  def createDir(path: String): Unit = new File(path).mkdirs()
}
