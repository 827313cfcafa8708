package controllers.util

import java.io.File

object FolderUtil {

  def getAllListOfFilesWithExtensions(dir: File, extensions: Seq[String]): Option[Seq[File]] = {
    if (dir.isDirectory) {
      Some(dir.listFiles.toSeq.filter(file => file.isFile && extensions.exists(file.getName.endsWith)))
    } else {
      None
    }
  }

  def findInDirRec(dir: File, extensions: Seq[String], stationCode: Option[String], labels: Seq[String]): Seq[File] = {
    listEntries(dir, deepSearch = true).filter { file =>
      val relativePath = dir.toPath.relativize(file.toPath).toString
      file.isFile && extensions.exists(file.getName.endsWith) && stationCode.forall(relativePath.contains(_)) &&
        labels.exists(label => file.getName.toLowerCase.contains(label.toLowerCase))
    }
  }

  def findInDirWithRegex(dirPath: String, regex: Option[String], deepSearch: Boolean, fileType: Option[String],
                         searchValue: Option[String]): Seq[File] = {
    listEntries(new File(dirPath), deepSearch).filter { file =>
      regex.forall(file.getName.matches) &&
        searchValue.forall(value => file.getName.toLowerCase.contains(value.toLowerCase)) &&
        (fileType match {
          case Some("file") => file.isFile
          case Some("directory") => file.isDirectory
          case _ => true
        })
    }
  }

  private def listEntries(dir: File, deepSearch: Boolean): Seq[File] = {
    Option(dir.listFiles).toSeq.flatten.flatMap { file =>
      file +: (if (deepSearch && file.isDirectory) listEntries(file, deepSearch) else Seq.empty[File])
    }
  }
}
