"""Rewrites three aapt2-era patterns in unpacked library resources that Debian's aapt (v1) rejects:
<id name=.../> in values, <attr format=... name="android:..."> redefinitions, and forward @id/
references in layouts."""
import pathlib
import re
import sys

for top in sys.argv[1:]:
    for path in pathlib.Path(top).rglob("*.xml"):
        text = path.read_text(encoding="utf-8")
        new = text
        if path.parent.name.startswith("values"):
            new = re.sub(r"<id\s+name=", '<item type="id" name=', new).replace("</id>", "</item>")
            new = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]*)"', r'<attr name="\1"', new)
            new = re.sub(r'<attr\s+name="(android:[^"]*)"\s+format="[^"]*"', r'<attr name="\1"', new)
        elif path.parent.name.startswith("layout"):
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            path.write_text(new, encoding="utf-8")
