// Part of the stand-in for the outside quality data library: runs a query on the database at DATABASE_URL.
package fr.aquasys.daeau.quality.itf

import java.sql.DriverManager

import scala.collection.mutable.ListBuffer

private[itf] object QualityDatabase {
  def select(sql: String, parameters: Double*): Seq[Option[String]] = {
    val connection = DriverManager.getConnection(sys.env("DATABASE_URL"))
    try {
      val statement = connection.prepareStatement(sql)
      parameters.zipWithIndex.foreach { case (value, index) => statement.setDouble(index + 1, value) }
      val rows = statement.executeQuery()
      val values = ListBuffer.empty[Option[String]]
      while (rows.next()) values += Option(rows.getString(1))
      values.toList
    } finally {
      connection.close()
    }
  }
}
