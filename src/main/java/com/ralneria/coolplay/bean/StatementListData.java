package com.ralneria.coolplay.bean;

import com.ralneria.coolplay.domain.Statement;

/**
 * A page of balance statement lines.
 */
public class StatementListData extends RecordsPage<Statement> {
}
