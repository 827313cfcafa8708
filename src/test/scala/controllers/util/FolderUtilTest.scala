package controllers.util

import java.io.File
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

class FolderUtilTest {
  private val dir = Files.createTempDirectory("folder-util").toFile

  private def make(paths: String*): Unit = paths.foreach { path =>
    val file = new File(dir, path)
    file.getParentFile.mkdirs()
    file.createNewFile()
  }

  private def names(files: Seq[File]) = files.map(_.getName).sorted

  @Test def listsTheFilesOfAFolderByExtension(): Unit = {
    make("a.pdf", "b.txt", "sub/c.pdf")
    assertEquals(Some(Seq("a.pdf")), FolderUtil.getAllListOfFilesWithExtensions(dir, Seq(".pdf")).map(names))
    assertEquals(None, FolderUtil.getAllListOfFilesWithExtensions(new File(dir, "missing"), Seq(".pdf")))
  }

  @Test def findsFilesOfAStationByLabel(): Unit = {
    make("ST1/x_LAB.pdf", "ST1/deep/y_lab.pdf", "ST1/w_LAB.txt", "ST1/other.pdf", "ST2/z_LAB.pdf")
    assertEquals(Seq("x_LAB.pdf", "y_lab.pdf"), names(FolderUtil.findInDirRec(dir, Seq(".pdf"), Some("ST1"), Seq("lab"))))
    assertEquals(Seq("x_LAB.pdf", "y_lab.pdf", "z_LAB.pdf"), names(FolderUtil.findInDirRec(dir, Seq(".pdf"), None, Seq("LAB"))))
    assertEquals(Nil, FolderUtil.findInDirRec(dir, Seq(".pdf"), Some("ST1"), Nil))
  }

  @Test def findsEntriesByRegexValueAndType(): Unit = {
    make("a.txt", "ba.txt", "sub/a2.txt")
    def found(regex: Option[String], deep: Boolean, fileType: Option[String], value: Option[String]) =
      names(FolderUtil.findInDirWithRegex(dir.getPath, regex, deep, fileType, value))
    assertEquals(Seq("a.txt"), found(Some("a.*"), deep = false, None, None))
    assertEquals(Seq("a.txt", "a2.txt"), found(Some("a.*"), deep = true, Some("file"), None))
    assertEquals(Seq("sub"), found(None, deep = true, Some("directory"), None))
    assertEquals(Seq("a2.txt"), found(None, deep = true, None, Some("2.TXT")))
    assertEquals(Nil, FolderUtil.findInDirWithRegex(new File(dir, "missing").getPath, None, deepSearch = true, None, None))
  }
}
