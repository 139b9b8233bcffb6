package mustang.orm;

/**
 * The database a data access object works on.
 */
public class Persistence {
}
