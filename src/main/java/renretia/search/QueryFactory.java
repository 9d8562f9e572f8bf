package renretia.search;

/**
 * Makes queries; InitializerModule binds GuiceQueryFactory.
 */
public interface QueryFactory {
}
