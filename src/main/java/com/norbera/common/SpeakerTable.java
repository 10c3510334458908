/*
 * Speaker-specific table whose queries return lists of person ids. Its constructor declares the
 * key, ordering, search and filter fields, plus the index tables joined to it. The list screen
 * goes through BuildIdListQuery and epTableHandle, which fetches one id by position or a count.
 * Name search combines a full-text or LIKE query on names with a second query on organization.
 * GetAlphabetIndexer and GetDistinctStartCharacters support letter-based navigation over last
 * names.
 */
package com.norbera.common;

import android.database.Cursor;
import android.os.Build;
import android.widget.AlphabetIndexer;

import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;

import java.util.ArrayList;

public class SpeakerTable extends NorbeRaTable {

	/**
	 * Runs the id list queries for GetSpeakerListItem and GetSpeakerListCount; ClearHandle resets
	 * it.
	 */
	NorbeRaTableHandle epTableHandle = null;
	/**
	 * Built on the first request and reused after that.
	 */
	private AlphabetIndexer alphaIndexer = null;

	@Override
	public TableData CreateDataObject() {
		return new SpeakerData();
	}

	SpeakerTable(NorbeRaDatabase parent, String tableName) {
		super(parent, tableName);
		epTableHandle = new NorbeRaTableHandle(epDatabase);

		// Only a table named "speakers" gets this setup; any other name keeps just what the base
		// constructor sets.
		if (tableName.equals("speakers")) {
			tablePrimaryKey = "personid";
			tableOrderField = "lastname";
			tableSearchField = "lastname";
			tableQuickSearchFields.add("lastname");
			tableQuickSearchFields.add("firstname");
			tablePrioritySearchFields.add("lastname");
			tablePrioritySearchFields.add("firstname");
			tableSearchFields.add("lastname");
			tableSearchFields.add("firstname");
			tableSearchFields.add("title");
			tableSearchFields.add("org");
            tableSearchFields.add("description");
			tableOrderField = "lastname";
			orderNoCase = true;

			tableFilterableFieldList.add("metaid1");
			tableFilterableFieldList.add("metaid2");

			AddTable("speakers");

			AddTable("speakers_media_index");
			AddTable("speakers_metadata1_index");
			AddTable("speakers_metadata2_index");

			// The three field lists are filled in step, one entry each per table added above, so a
			// given index lines up across them. The media index uses mediaid ordered by position,
			// and the other tables have no ordering.
			tablePrimaryDataFieldList.add("personid");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("");

			tablePrimaryDataFieldList.add("mediaid");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("position");

			tablePrimaryDataFieldList.add("metaid1");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("");

			tablePrimaryDataFieldList.add("metaid2");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("");

			// Data objects are preallocated up to the base class row limits, for normal results
			// and for search results.
			for (int i = 0; i < maxRowsToStore; i++) {
				tableDataList.add(new SpeakerData());
			}

			for (int i = 0; i < searchMaxRowsToStore; i++) {
				searchTableDataList.add(new SpeakerData());
			}
		}
	}

	public String GetSpeakerListItem(int index) {
		String sqlStatement = BuildIdListQueryCollateUnicode("lastname", "firstname");
		return epTableHandle.Get(sqlStatement, index);
	}

	/**
	 * The count is recomputed rather than reused whenever selectors or a where-in filter are
	 * active.
	 */
	public int GetSpeakerListCount() {
		boolean bRefresh = false;
		if (!SelectorsEmpty() || WhereInSet()) {
			bRefresh = true;
		}
		String sqlStatement = BuildIdListQueryCollateUnicode("lastname", "firstname");
		return epTableHandle.GetCount(sqlStatement, bRefresh);
	}

	public void ClearHandle()
	{
		epTableHandle.Clear();
	}

	/**
	 * Appends the distinct uppercased first letters of last names, in sorted order, to idList and
	 * returns its whole size, including any entries it already held.
	 */
	int GetDistinctStartCharacters(ArrayList<String> idList) {
        String sqlStatement = "SELECT DISTINCT UPPER(SUBSTR(lastname, 1,1)) as letter FROM ";
		sqlStatement += GetTableName();
		sqlStatement += " ORDER BY letter";

        epDatabase.GetList(sqlStatement, idList);
		return idList.size();
	}

	@Override
	public int GetItemIdsFromSearch(String searchText, ArrayList<String> searchFields, ArrayList<String> list) {
        String sqlStatement;
		// Escape single quotes so the term stays inside the SQL string literal
		String safeText = searchText == null ? null : searchText.replace("'", "''");

        // From API level 11 the search uses a prefix MATCH on fullname in the _fts table. Older
        // devices compute fullname and use LIKE, matching at the start of the name or after a
        // space, so "mar" finds both "Mark Lee" and "Ann Marsh". Both forms cap name matches at
        // 50, ordered by last name and then first name.
        if (Build.VERSION.SDK_INT >= 11)
		{
			sqlStatement = "SELECT personid";
			sqlStatement += " FROM ";
			sqlStatement += GetTableName();
			sqlStatement += "_fts WHERE fullname MATCH '";
			sqlStatement += safeText;
			sqlStatement += "*'";
			sqlStatement += " ORDER BY UPPER(lastname), UPPER(firstname) ASC LIMIT 50 OFFSET 0 ";
		}
		else
		{
			sqlStatement = "SELECT personid, firstname || ' ' || lastname AS fullname";
			sqlStatement += " FROM ";
			sqlStatement += GetTableName();
			sqlStatement += " WHERE ";
			sqlStatement += "(fullname LIKE '% ";
			sqlStatement += safeText;
			sqlStatement += "%' OR fullname LIKE '";
			sqlStatement += safeText;
			sqlStatement += "%' ) ORDER BY UPPER(lastname), UPPER(firstname) ASC LIMIT 50 OFFSET 0";
		}

        this.epDatabase.GetList(sqlStatement, list, true);

        // Organization matches are appended to the same list, so the returned size covers both
        // queries.
        GetItemIdsFromOrg(searchText, list);

		return list.size();
	}

	/**
	 * Adds up to 30 ids whose org starts with the conditioned term, but runs the query only when
	 * that term is longer than two characters; returns the list's total size. For a null or empty
	 * term it clears the inherited idList, not list, and returns 0.
	 */
	int GetItemIdsFromOrg(String searchText, ArrayList<String> list)
	{
		int count = 0;

		if (searchText != null && !searchText.equals("")) {
			String query = EPUtility.ConditionSearchTermForQuery(searchText);
			String[] sqlStatement = new String[1];

			if (Build.VERSION.SDK_INT >= 11) {
				sqlStatement[0] = "";
				this.SelectId(this.tablePrimaryKey, sqlStatement);
				sqlStatement[0] += " FROM ";
				sqlStatement[0] += this.GetTableName() + "_fts ";
				sqlStatement[0] += " a WHERE a.org MATCH '";
				sqlStatement[0] += query;
				sqlStatement[0] += "*' ORDER BY a.org LIMIT 30 OFFSET 0";
			} else {
				sqlStatement[0] = "";
				this.SelectId(this.tablePrimaryKey, sqlStatement);
				sqlStatement[0] += " FROM ";
				sqlStatement[0] += this.GetTableName();
				sqlStatement[0] += " a WHERE a.org LIKE '";
				sqlStatement[0] += query;
				sqlStatement[0] += "%' ORDER BY a.org LIMIT 30 OFFSET 0";
			}

			if (query.length() > 2)
				this.epDatabase.GetList(sqlStatement[0], list, false);

			count = list.size();
		}
		else
			idList.clear();

		return (count);
	}

	@SuppressWarnings("deprecation")
    AlphabetIndexer GetAlphabetIndexer()
	{
		// Sections are a space followed by A to Z, over last names from the speakers table sorted
		// without regard to case; the indexer keeps the cursor.
		if (alphaIndexer != null)
			return alphaIndexer;
        String sqlStatement = "SELECT lastname, firstname";
			sqlStatement += " FROM speakers ORDER BY UPPER(lastname), UPPER(firstname) ASC";

		Cursor c = epDatabase.GetCursor(sqlStatement);
		String alphabet = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		alphaIndexer = new AlphabetIndexer(c, c.getColumnIndex("lastname"), alphabet);
		return alphaIndexer;
	}

	/**
	 * For "lastname" this yields SELECT a.personid from the selected tables, then the selector and
	 * where-in conditions, then GroupBy, then ORDER BY UPPER(a.lastname), UPPER(a.firstname), so
	 * the first name breaks ties.
	 */
	@Override
	String BuildIdListQuery(String orderByColumn) {
        String[] sqlStatement = new String[1];
		sqlStatement[0] = "SELECT a.";
		sqlStatement[0] += tablePrimaryKey;
		sqlStatement[0] += " ";
		FromSelected(sqlStatement);

        // Only the first condition call receives true: WhereSelectors when selectors are set,
        // otherwise WhereIn.
        if (!SelectorsEmpty()) {
			WhereSelectors(sqlStatement, true);
			WhereIn(sqlStatement,  false);
        }
		else {

            WhereIn(sqlStatement, true);
        }

        GroupBy(sqlStatement);
		sqlStatement[0] += " ORDER BY UPPER(a.";
		sqlStatement[0] += orderByColumn;
		sqlStatement[0] += "), UPPER(a.firstname) ";

		return sqlStatement[0];
	}

	/**
	 * The cast requires a SpeakerData, which is what CreateDataObject supplies.
	 */
	@Override
	public String GetTitleFromData(TableData data) {
		return ((SpeakerData) data).GetName();
	}
}
