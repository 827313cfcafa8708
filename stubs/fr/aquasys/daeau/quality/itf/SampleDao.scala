// Stand-in for the sample DAO of the outside quality data library, on the tables of stubs/schema.sql.
package fr.aquasys.daeau.quality.itf

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[PostgresSampleDao])
trait SampleDao {
  def getRefMainLabo(idStation: Double, idOperation: Double): Option[String]
  def getNumLabo(idStation: Double, idOperation: Double): Option[String]
  def getAllRefMainLabo(idStation: Double): Seq[String]
  def getAllNumLabo(idStation: Double): Seq[String]
}

class PostgresSampleDao extends SampleDao {
  private def ofOperation(column: String, idStation: Double, idOperation: Double) = QualityDatabase.select(
    s"SELECT $column FROM operations WHERE id_station = ? AND id_operation = ?", idStation, idOperation).headOption.flatten

  private def ofStation(column: String, idStation: Double) =
    QualityDatabase.select(s"SELECT $column FROM operations WHERE id_station = ? ORDER BY id_operation", idStation).flatten

  def getRefMainLabo(idStation: Double, idOperation: Double): Option[String] = ofOperation("ref_main_labo", idStation, idOperation)
  def getNumLabo(idStation: Double, idOperation: Double): Option[String] = ofOperation("num_labo", idStation, idOperation)
  def getAllRefMainLabo(idStation: Double): Seq[String] = ofStation("ref_main_labo", idStation)
  def getAllNumLabo(idStation: Double): Seq[String] = ofStation("num_labo", idStation)
}
