package controllers

import controllers.TestService._
import fr.aquasys.rabbitmq.api.constant.FileRouting._
import org.junit.Assert._
import org.junit.Test

/**
 * The rules and error paths that the jobs rest on.
 */
class FilesRulesTest {

  @Test def regexSearchStaysBelowTheFtpRoot(): Unit = {
    assertTrue(call(FILE_FTP_REGEX_READ, """{"dirPath":"documents/.."}""").contains("'..'"))
    assertTrue(call(FILE_FTP_REGEX_READ, s"""{"dirPath":"${sys.env("URL_UTILS")}"}""").contains("relative"))
  }

  @Test def deleteAndRenameStayInTheirFolder(): Unit = {
    val outside = file("outside.txt")
    val kept = file("cms/kept.txt")
    assertEquals("""{"error":400}""", call(FILE_DELETE, """{"name":"../outside.txt","fileType":"cms"}"""))
    assertEquals("""{"error":400}""", call(FILE_UPDATE, """{"name":"kept.txt","newName":"../moved.txt","fileType":"cms"}"""))
    assertTrue(outside.exists && kept.exists)
  }

  @Test def deleteAndRenameAnswerAMissingFile(): Unit = {
    assertEquals("""{"error":400}""", call(FILE_DELETE, """{"name":"missing.txt","fileType":"document"}"""))
    assertEquals("""{"error":400}""", call(FILE_UPDATE, """{"name":"missing.txt","newName":"b.txt","fileType":"document"}"""))
  }

  @Test def uploadNeedsADataUrl(): Unit = {
    assertEquals("""{"error":400}""", call(FILE_CARTO_UPLOAD, """{"name":"plain.kml","content":"plain","path":""}"""))
    assertFalse(new java.io.File(sys.env("MAP_DIRECTORY"), "plain.kml").exists)
  }

  @Test def readFtpFilters(): Unit = {
    Seq("filter/report_2020.csv", "filter/REPORT.txt", "filter/data.csv").foreach(file(_))
    def filtered(filter: String) = names(call(FILE_READ_FTP, s"""{"path":"/filter","filter":"$filter"}"""))
    assertEquals(Seq("REPORT.txt", "report_2020.csv"), filtered("*report*"))
    assertEquals(Seq("report_2020.csv"), filtered("report*csv"))
    assertEquals(Seq("data.csv"), filtered("data.csv"))
  }

  @Test def invalidRequestsGetTheHandlersErrorReply(): Unit = {
    assertEquals("""{"error":400}""", call(FILE_PICTURES_STATION_READ, "{}"))
    assertEquals("""{"error":404}""", call(FILE_PICTURE_STATION_ADD_FTP, """{"name":"a.png"}"""))
    assertTrue(call(FILE_FTP_REGEX_READ, """{"deepSearch":"yes"}""").startsWith("""{"error":400,"message":"Can't get File regex input"""))
  }
}
