package constants

object StationTypeConstants {
  final val STATION_TYPE_PIEZOMETER = "piezometry"
  final val STATION_TYPE_PIEZOMETER_RESEARCH = "piezometryResearch"
  final val STATION_TYPE_QUALITOMETER = "quality"
  final val STATION_TYPE_QUALITOMETER_RESEARCH = "qualityResearch"
  final val STATION_TYPE_INSTALLATION = "installation"
}
