package GarnoRio;

/** TokenUtil under the name the INFORMATION_SCHEMA provider uses (row filters of a WHERE tree). */
class SqlQueryUtil extends TokenUtil {
}
